/*
 * Shows a full-screen, transparent dialog with a progress bar set to seekTo out of duration and
 * three buttons that resume, restart or leave playback. Each click dismisses the dialog first,
 * then calls the matching OnTimeDialog method if a listener was given. Whenever a button gains
 * focus, a 30-second timer restarts; if it fires, the dialog is cancelled, and onStop removes any
 * pending timer.
 */
package israel14.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import israel14.mobile.R;

public class TimeDialog extends Dialog {
    /**
     * These share one unit: duration is the bar's maximum and seekTo its progress, so seekTo 150
     * with duration 600 fills a quarter of the bar.
     */
    private final int duration,seekTo;
    int curPos=0;
    OnTimeDialog onTimeDialog;
    /**
     * In milliseconds: 30 * 1000 = 30000, so the dialog is cancelled 30 seconds after the last
     * focus gain.
     */
    private static final long TIME_TO_CANCEL = 30 * 1000;

    public TimeDialog(Context context, OnTimeDialog onTimeDialog,int duration,int seekTo) {
        super(context, R.style.ProgressHUD);
        this.onTimeDialog=onTimeDialog;
        this.duration=duration;
        this.seekTo=seekTo;
        initViews();
    }

    private void initViews() {
        curPos = 0;
        setTitle("");
        setContentView(R.layout.time_popup);
        View continueView = findViewById(R.id.continue_watch);
        View playFromBeginView = findViewById(R.id.play_from_begin);
        View cancelView = findViewById(R.id.cancel_btn);
        ProgressBar bar=findViewById(R.id.progressBar);
        bar.setMax(duration);
        bar.setProgress(seekTo);

        continueView.setOnFocusChangeListener((view,b)->{
            if(b) closeDialogIfInactive();
        });
        playFromBeginView.setOnFocusChangeListener((view,b)->{
            if(b) closeDialogIfInactive();
        });
        cancelView.setOnFocusChangeListener((view,b)->{
            if(b) closeDialogIfInactive();
        });
        continueView.setOnClickListener(v->{
            // A failure while dismissing is swallowed, so the callback below still runs.
            try{dismiss();}catch(Exception ignored){}
            if(onTimeDialog!=null) onTimeDialog.continuePlay();
        });
        playFromBeginView.setOnClickListener(v->{
            try{dismiss();}catch(Exception ignored){}
            if(onTimeDialog!=null) onTimeDialog.playFromBegin();
        });
        cancelView.setOnClickListener(v->{
            try{dismiss();}catch(Exception ignored){}
            if(onTimeDialog!=null) onTimeDialog.exitFromPlayer();
        });
        setCancelable(true);
        // A color of 0 is fully transparent, so only the layout shows over the player.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    // Dismissing drops the pending cancel, so it neither holds the dialog nor cancels it later.
    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(cancelDialog);
        }
    }

    private Handler handler;
    /**
     * Uses cancel() rather than dismiss(), so a timeout counts as a cancellation; errors are
     * ignored if the dialog can no longer be cancelled.
     */
    Runnable cancelDialog = new Runnable() {
        public void run() {
            try {
                cancel();
            } catch (Exception ignored){
            }
        }
    };
    // Restarts the timer that cancels the dialog after a period without focus changes.
    private void closeDialogIfInactive() {
        if (handler != null) {
            handler.removeCallbacks(cancelDialog);
            handler = null;
        }
        // Posting on the main looper keeps cancel() on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog, TIME_TO_CANCEL);
    }

    public interface OnTimeDialog{
        void continuePlay();
        void playFromBegin();
        void exitFromPlayer();

    }
}
