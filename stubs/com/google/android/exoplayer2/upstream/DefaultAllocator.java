// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
// The stand-in player loads nothing, so no memory is allocated.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

public final class DefaultAllocator {
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = C.DEFAULT_BUFFER_SEGMENT_SIZE;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
