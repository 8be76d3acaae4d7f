/*
 * Shows a centred, lightly dimmed progress dialog with an animated spinner and an optional
 * message, and keeps at most one tracked instance in a static field. show() builds and displays a
 * new HUD, first dismissing any tracked one that is still showing. The dismiss listener and
 * hideDialog() clear the field. The spinner animation starts on the first window focus change, and
 * setMessage() can change the text after the HUD is up.
 */
package israel14.mobile.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import israel14.mobile.R;

public class ProgressHUD extends Dialog {

    /**
     * Only one HUD is tracked at a time. show() replaces it and hideDialog() clears it, so calling
     * hideDialog() on any instance dismisses the most recently shown HUD. A HUD dismissed or
     * cancelled any other way clears it too.
     */
    private static ProgressHUD dialog;

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the new HUD, or null when showing it threw. When the context is an Activity that is
     * finishing, the HUD is built and tracked but not shown, and it is still returned.
     */
    public static ProgressHUD show(Context context, CharSequence message,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {

        // Any HUD still showing is dismissed first so only one is on screen. If that dismiss
        // throws, the exception is logged and the reference is dropped anyway.
        if (dialog != null && dialog.isShowing()) {
            try {
                ProgressHUD.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }

        ProgressHUD.dialog = new ProgressHUD(context, R.style.ProgressHUD);
        ProgressHUD.dialog.setTitle("");
        ProgressHUD.dialog.setContentView(R.layout.progress_hud);
        // A null or empty message hides the text view entirely, leaving the spinner alone.
        if (message == null || message.length() == 0) {
            ProgressHUD.dialog.findViewById(R.id.message).setVisibility(
                    View.GONE);
        } else {
            TextView txt = ProgressHUD.dialog
                    .findViewById(R.id.message);
            txt.setText(message);
        }
        ProgressHUD.dialog.setCancelable(cancelable);
        // The identity check stops a late dismissal of an older HUD from clearing the field after
        // a newer HUD has replaced it.
        ProgressHUD.dialog.setOnDismissListener(d -> {
            if (dialog == d) {
                dialog = null;
            }
        });
        if (cancelListener != null) {
            ProgressHUD.dialog.setOnCancelListener(cancelListener);
        }
        // Gravity is written straight into the window attributes object. setAttributes then
        // applies it together with a 0.2 dim amount, so the screen behind stays mostly visible.
        ProgressHUD.dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = ProgressHUD.dialog.getWindow()
                .getAttributes();
        lp.dimAmount = 0.2f;
        ProgressHUD.dialog.getWindow().setAttributes(lp);
        try{
            if (context instanceof Activity && !((Activity)context).isFinishing()) {
                ProgressHUD.dialog.show();
            }else if (!(context instanceof Activity)){
                ProgressHUD.dialog.show();
            }
        }catch (Exception e){
            // A HUD that could not be shown is not kept; the caller gets null.
            dialog = null;
        }

        return dialog;
    }
    public void onWindowFocusChanged(boolean hasFocus) {

        // Relies on the spinner view in the layout having an AnimationDrawable background, because
        // the cast below requires it.
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView
                .getBackground();
        spinner.start();

    }

    public void setMessage(CharSequence message) {
        // A null or empty message is ignored and the current text and visibility stay as they are.
        // A non-empty message also makes the view visible again after show() hid it.
        if(message!=null && message.length()>0) {
                findViewById(R.id.message).setVisibility(View.VISIBLE);
                TextView txt = findViewById(R.id.message);
                txt.setText(message);
                txt.invalidate();

        }
    }
    public void hideDialog(){
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }catch (IllegalArgumentException duh ) {
            dialog = null;
        }
    }
}
