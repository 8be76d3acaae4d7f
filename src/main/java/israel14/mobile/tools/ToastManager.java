/*
 * Static wrappers that pass their arguments straight to Constant's toast methods.
 */
package israel14.mobile.tools;

import android.content.Context;

import israel14.mobile.utils.Constant;

public class ToastManager {

    /**
     * Forwards to Constant.ShowErrorToast with the same context.
     */
    public static void showNetworkIssue(Context context) {
        Constant.ShowErrorToast(context);
    }

    public static void showText(Context context, String text) {
        Constant.ShowErrorToastText(context, text);
    }
}
