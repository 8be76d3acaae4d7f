package israel14.mobile.service;

import android.content.Context;

import israel14.mobile.application.IsraelTvApplication;
import israel14.mobile.utils.Constant;

import java.io.File;

/**
 * Plain helpers for ExoPlayer's media cache, kept in the Constant.CACHE_EXO_DEFAULT_NAME folder
 * of the app's cache dir. Nothing starts this class as a service.
 */
public class ResetCacheService {

    public static void deleteEXOMediaCache(Context context) {
        IsraelTvApplication.deleteFile(new File(context.getCacheDir(), Constant.CACHE_EXO_DEFAULT_NAME));
    }

    /**
     * Free bytes available to the app on the volume that holds the cache dir.
     */
    public static long getCacheAvailableSize(Context context) {
        return context.getCacheDir().getUsableSpace();
    }
}
