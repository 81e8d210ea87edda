/*
 * Keeps one mutable bitmap copy in a lazily created shared instance. One screen stores a result
 * with setBitmap, and another can claim it with takeBitmap, which returns a fresh copy and
 * recycles the stored one.
 */
package com.quanozo;

import android.graphics.Bitmap;

public class BitmapCache {
    private static BitmapCache instance;
    private Bitmap bitmap;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public boolean recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when nothing is stored, when the stored bitmap is already recycled, or when
     * copying throws. After one successful take, a second call also returns null.
     */
    public Bitmap takeBitmap() {
        Bitmap result = null;
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
                result = copy;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Recycles the previous copy before storing a mutable copy of the argument. A null or recycled
     * argument stores nothing, so the field keeps the old, now recycled bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }
}
