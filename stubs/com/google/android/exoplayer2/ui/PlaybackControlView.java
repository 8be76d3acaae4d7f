// Stand-in for ExoPlayer 2 (r2.7 API) in this project: the controller. Its content is the app's
// layout "exo_playback_control_view", looked up by name as apps override it in the real library;
// without it the controller stays empty. Views with the ids "exo_play" and "exo_pause" start and
// pause the player, and only the one that applies is shown.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackControlView extends FrameLayout {
    private final View playButton;
    private final View pauseButton;
    private SimpleExoPlayer player;
    private final Player.EventListener listener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }
    };

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layout = getResources().getIdentifier("exo_playback_control_view", "layout", context.getPackageName());
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this);
        }
        playButton = findViewByName("exo_play");
        pauseButton = findViewByName("exo_pause");
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            });
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
        updatePlayPauseButton();
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        updatePlayPauseButton();
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }
}
