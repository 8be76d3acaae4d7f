// Stand-in for ExoPlayer 2 (r2.7 API) in this project: the player view. Nothing is decoded, so it
// shows no video; it holds the controller (id "exo_controller", looked up by name) under the
// children given in XML.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs = 5000;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlaybackControlView(context);
        int id = getResources().getIdentifier("exo_controller", "id", context.getPackageName());
        if (id != 0) {
            controller.setId(id);
        }
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public void setUseController(boolean useController) {
        controller.setVisibility(useController ? VISIBLE : GONE);
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }
}
