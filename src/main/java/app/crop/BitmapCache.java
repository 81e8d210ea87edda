/*
 * Holds one bitmap at a time in a lazily created singleton. setBitmap stores its own mutable copy
 * and recycles the copy it replaces, and takeBitmap hands out a further copy while recycling the
 * held one.
 */
package app.crop;

import android.graphics.Bitmap;

public class BitmapCache {
    public static BitmapCache instance;
    private Bitmap bitmap;

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    // Returns a mutable copy of the cached bitmap and recycles the cached one
    @SuppressWarnings("unused")
    public Bitmap takeBitmap(boolean recycle, boolean mutable) {
        Bitmap ret = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            ret = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }
        return ret;
    }

    public void setBitmap(Bitmap bitmap) {
        // If the new bitmap is null or recycled, the old copy is still recycled and the field
        // keeps pointing at it, so takeBitmap then returns null.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // A copy is stored, so the caller may recycle or change its own bitmap afterwards
            // without affecting the cache.
            this.bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }
}
