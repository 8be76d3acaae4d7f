package israel14.mobile.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image from a URL into an ImageView in the background, through Glide's memory and disk
 * caches. Chain: with(context).load(url)[.resize(w, h)][.placeholder(res)][.cacheUsage(m, d)].into(view).
 */
public class ImageCacheUtil {

    private final Context context;
    private String url;
    private RequestOptions options = new RequestOptions();

    private ImageCacheUtil(Context context) {
        this.context = context;
    }

    public static ImageCacheUtil with(Context context) {
        return new ImageCacheUtil(context);
    }

    public ImageCacheUtil load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Decodes the image at this size in pixels instead of the view's size.
     */
    public ImageCacheUtil resize(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    /**
     * Shown while the image loads and when it fails to load.
     */
    public ImageCacheUtil placeholder(int resId) {
        options = options.placeholder(resId).error(resId);
        return this;
    }

    /**
     * Chooses whether the memory cache and the disk cache are read and filled; both are by
     * default.
     */
    public ImageCacheUtil cacheUsage(boolean useMemoryCache, boolean useDiskCache) {
        options = options.skipMemoryCache(!useMemoryCache)
                .diskCacheStrategy(useDiskCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        return this;
    }

    public void into(ImageView imageView) {
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
