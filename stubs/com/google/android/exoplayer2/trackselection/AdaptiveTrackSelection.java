// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
// The stand-in player has no tracks to select, so the bandwidth meter is taken and not used.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
