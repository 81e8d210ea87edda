package image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the screens: camera output files, scaled decoding and flipping.
 */
public class BitmapUtils {
    private static BitmapUtils instance;

    /**
     * Created on first use and reused after that.
     */
    public static BitmapUtils getInstance() {
        if (instance == null) {
            instance = new BitmapUtils();
        }
        return instance;
    }

    /**
     * A new empty file in the public Pictures folder for the camera to write its photo into.
     */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored. If the folder cannot be written, createTempFile throws
        // IOException.
        dir.mkdirs();
        // createTempFile adds a unique part between prefix and suffix, so two calls in the same
        // millisecond do not clash.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /**
     * Decodes the picture at the Uri scaled down, keeping its aspect ratio, to fit inside width x
     * height. Answers null when it cannot be read.
     */
    public Bitmap loadScaledBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size into outWidth and outHeight, without decoding pixels.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // A target of 0 would keep the sample loop below doubling forever, so non-positive
            // targets answer null.
            if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // Doubles until halving again would bring both sides under the target. For example,
            // 4000x3000 into 1000x1000 gives sample 4, which decodes to 1000x750.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    || options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Never scales up. In the example above the scale is 1, so the decoded 1000x750 is
            // returned as it is.
            if (scale >= 1) {
                return bitmap;
            }
            // Sizes are truncated but kept at least 1, because createScaledBitmap rejects a zero
            // side.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * A copy of the bitmap, flipped along the Y axis (left to right) for mode 2. Answers null for a
     * null or recycled bitmap.
     */
    public Bitmap transform(Bitmap bitmap, int mode, boolean filter) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (mode == 2) {
            // Flips around x = 0. createBitmap shifts the result back to start at 0, so no
            // translate is needed. For other modes, Android may return the source itself when it
            // is immutable.
            matrix.preScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }
}
