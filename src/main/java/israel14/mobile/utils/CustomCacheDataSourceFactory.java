package israel14.mobile.utils;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * The data sources the HLS players read their streams through, with the same user agent and
 * bandwidth metering as the players' own factories.
 */
public class CustomCacheDataSourceFactory implements DataSource.Factory {

    private final DefaultDataSourceFactory defaultFactory;

    public CustomCacheDataSourceFactory(Context context) {
        defaultFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "IsraelTV"), new DefaultBandwidthMeter());
    }

    @Override
    public DataSource createDataSource() {
        return defaultFactory.createDataSource();
    }
}
