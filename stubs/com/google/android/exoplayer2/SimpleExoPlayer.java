// Stand-in for ExoPlayer 2 (r2.7 API) in this project: a player that decodes nothing. It keeps the
// prepared source's Uri, playWhenReady, the position and the playback state, and tells its listeners:
// calls report at once, and the source turns ready in a message posted on the main Looper, as the
// real player's loading thread reports, once it has read the HLS playlist for its duration. The
// position runs on SystemClock while playing and ready.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private Uri uri;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private int windowIndex;
    private long positionMs;
    private long positionAtRealtimeMs;
    private long durationMs = C.TIME_UNSET;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        uri = mediaSource.getUri();
        windowIndex = 0;
        positionMs = 0;
        positionAtRealtimeMs = SystemClock.elapsedRealtime();
        durationMs = C.TIME_UNSET;
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            durationMs = playlistDuration(uri);
            setPlaybackState(STATE_READY);
        });
    }

    /** The sum of the segments of an ended (VOD) playlist; a live one, or none read, is unknown. */
    private static long playlistDuration(Uri uri) {
        double seconds = 0;
        boolean ended = false;
        try {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    }
                    ended |= line.startsWith("#EXT-X-ENDLIST");
                }
            }
        } catch (IOException | RuntimeException e) {
            return C.TIME_UNSET;
        }
        return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
    }

    /** Stand-in only: the Uri of the prepared source. */
    public Uri getUri() {
        return uri;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        fixPosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** A prepared source has the one window 0. */
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (uri != null && windowIndex > 0)) {
            throw new IllegalSeekPositionException();
        }
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        positionAtRealtimeMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - positionAtRealtimeMs;
        }
        return positionMs;
    }

    /** Unknown until the source is ready, and for a live playlist. */
    public long getDuration() {
        return durationMs;
    }

    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        for (Player.EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    /** No video is decoded, so there are no video events to report. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        fixPosition();
        playbackState = STATE_IDLE;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        fixPosition();
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void fixPosition() {
        positionMs = getCurrentPosition();
        positionAtRealtimeMs = SystemClock.elapsedRealtime();
    }
}
