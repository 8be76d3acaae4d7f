// Stand-in for ExoPlayer 2 (r2.7 API) in this project.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
    }

    /** The stand-in player reads no media, so the data source has nothing to do. */
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
