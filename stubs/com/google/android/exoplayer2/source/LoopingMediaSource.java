// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }
}
