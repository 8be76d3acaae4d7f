// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
// The stand-in player has no tracks to select, so the factory is taken and not used.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
