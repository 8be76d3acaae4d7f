// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int LENGTH_UNSET = -1;
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    private C() {
    }
}
