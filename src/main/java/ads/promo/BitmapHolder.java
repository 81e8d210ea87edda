package ads.promo;

import android.graphics.Bitmap;

public class BitmapHolder {

    public static BitmapHolder instance;
    private Bitmap bitmap;

    public static BitmapHolder getInstance() {
        if (instance == null) {
            instance = new BitmapHolder();
        }
        return instance;
    }

    /**
     * Holds the bitmap that copyAndRecycle hands on.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Both flags are ignored; the returned copy is always mutable.
    public Bitmap copyAndRecycle(boolean mutable, boolean createNullIfRecycledBitmapIsNull) {
        // Returns null when no bitmap is held or it is already recycled. After a copy, the held
        // bitmap is recycled and the holder keeps no usable bitmap.
        Bitmap copy = null;
        try {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                copy = this.bitmap.copy(this.bitmap.getConfig(), true);
                this.bitmap.recycle();
            }
        }catch (Exception e){

        }

        return copy;
    }
}
