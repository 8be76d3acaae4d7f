// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Stand-in only: the Uri the source plays, kept in place of any loading. */
    Uri getUri();
}
