// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
// The stand-in player buffers nothing, so the thresholds are taken and not used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    public static final int DEFAULT_TARGET_BUFFER_BYTES = C.LENGTH_UNSET;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                              int bufferForPlaybackAfterRebufferMs, int targetBufferBytes,
                              boolean prioritizeTimeOverSizeThresholds) {
    }
}
