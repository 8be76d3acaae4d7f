package israel14.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardTools {

    /**
     * Hides the keyboard and takes the focus off the field being edited, so a later touch on
     * the same field opens the keyboard again.
     */
    public static void hideKeyboardMain(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftKeyboard(focus);
            focus.clearFocus();
        }
    }

    /**
     * Hides the keyboard of the activity's window, whichever view holds the focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideSoftKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the keyboard before the field is focused; it then serves whichever field takes the
     * focus.
     */
    @SuppressWarnings("deprecation")
    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
