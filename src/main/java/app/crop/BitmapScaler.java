/*
 * Draws a bitmap into a new ARGB_8888 bitmap for a target size. CROP takes the centred region of
 * the source that matches the target aspect ratio and stretches it to exactly dWidth by dHeight.
 * FIT keeps the whole source and sizes the output to the largest box with the source's ratio that
 * fits inside the target. Bitmap filtering smooths the resampled pixels.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BitmapScaler {
    public static Bitmap scale(Bitmap bitmap, int dWidth, int dHeight, ScaleMode mode) {
        Rect rectSrc;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float customAspectRatio = (float) dWidth / (float) dHeight;
        float bitmapAspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        if (mode == ScaleMode.CROP) {
            // Example: a 400x200 source (ratio 2.0) with a 100x100 target (ratio 1.0) gives
            // scaledWidth 200 and leftOver 100, so the source rect covers x 100..300 and y 0..200.
            if (bitmapAspectRatio > customAspectRatio) {
                int scaledWidth = (int) (bitmapHeight * customAspectRatio);
                int leftOver = (bitmapWidth - scaledWidth) / 2;
                rectSrc = new Rect(leftOver, 0, scaledWidth + leftOver, bitmapHeight);
            } else {
                int scaledHeight = (int) (bitmapWidth / customAspectRatio);
                int leftOver = (bitmapHeight - scaledHeight) / 2;
                rectSrc = new Rect(0, leftOver, bitmapWidth, scaledHeight + leftOver);
            }
        } else {
            rectSrc = new Rect(0, 0, bitmapWidth, bitmapHeight);
        }

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float aspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        Rect rectDest;
        if (mode == ScaleMode.FIT) {
            // Example: a 400x200 source fit into 100x100 has 2.0 > 1.0, so the output is 100x50.
            if (aspectRatio > (float) dWidth / (float) dHeight) {
                rectDest = new Rect(0, 0, dWidth, (int) ((float) dWidth / aspectRatio));
            } else {
                rectDest = new Rect(0, 0, (int) (aspectRatio * (float) dHeight), dHeight);
            }
        } else {
            rectDest = new Rect(0, 0, dWidth, dHeight);
        }


        // The output size follows rectDest, so a FIT result can be smaller than requested in one
        // dimension; the source bitmap is left as it is.
        Bitmap outBitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, rectSrc, rectDest, paint);
        return (outBitmap);
    }

    public enum ScaleMode {CROP, FIT}
}
