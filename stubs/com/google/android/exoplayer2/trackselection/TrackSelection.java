// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
