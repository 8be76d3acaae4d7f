// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
