package facecrop.data;

import android.graphics.Bitmap;

/**
 * Hands the photo to the face crop and colour editor screens and their result back to the
 * editor.
 */
public class FaceCropData {
    /**
     * Only the latest bitmap is held in each slot. A set replaces the reference without copying
     * it, and a get answers null until a set.
     */
    private static Bitmap inputBitmap;
    private static Bitmap resultBitmap;

    public static void setInputBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
    }

    public static Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public static void setResultBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
    }

    public static Bitmap getResultBitmap() {
        return resultBitmap;
    }
}
