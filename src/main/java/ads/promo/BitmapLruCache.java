/*
 * Keeps URL-keyed bitmaps in an LruCache that Volley's ImageLoader uses as its cache, measuring
 * both the limit and each entry in kilobytes.
 */
package ads.promo;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public static int defaultCacheSize() {
        // For example, a 256 MB heap limit is 262144 KB, which gives a 32768 KB cache.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8; // use 1/8 of available memory
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // in KB
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
