// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
// The stand-in player loads nothing, so no memory is allocated.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
