// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
