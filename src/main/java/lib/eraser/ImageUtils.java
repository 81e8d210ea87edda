package lib.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static bitmap helpers of the background eraser: decoding with down-sampling, aspect-preserving
 * scaling and applying an alpha mask.
 */
public final class ImageUtils {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ImageUtils() {
	}

	/**
	 * Decodes a file:// or content:// picture so that its longer side is at most maxSize: first
	 * with a power-of-two inSampleSize, then scaled exactly. Returns null if it cannot be read.
	 */
	public static Bitmap loadScaledBitmap(Uri uri, Context context, int maxSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			// A failed bounds pass, including a null stream from decode, leaves the sizes at 0 and
			// answers null.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// For example, 4000x3000 with maxSize 1024 gives sample 2, decoding to 2000x1500, and
			// the exact scale below brings it to 1024x768.
			options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight), maxSize);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = decode(context, uri, options);
			if (bitmap == null) {
				return null;
			}
			int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// A maxSize of 0 or less means no limit.
			if (maxSize > 0 && longer > maxSize) {
				Bitmap scaled = scaleBitmap(bitmap, maxSize, maxSize);
				// createScaledBitmap can return the same bitmap when the size is unchanged;
				// recycling it then would lose the result.
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// A provider may answer a null stream; that gives a null bitmap instead of an exception.
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Largest power of two that keeps the longer side at least maxSize (1 if maxSize <= 0). */
	private static int sampleSize(int longer, int maxSize) {
		int sample = 1;
		while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		return sample;
	}

	/** Scales to the largest size that fits inside width x height with the same aspect ratio. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		// Rounded, and kept at least 1, because createScaledBitmap rejects a zero side.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Decodes a drawable resource, down-sampled on the way, and scales it to fit width x height. */
	public static Bitmap loadScaledResource(Context context, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The smaller of the two samples keeps neither side below its target.
		options.inSampleSize = Math.min(sampleSize(options.outWidth, width), sampleSize(options.outHeight, height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		// Unlike loadScaledBitmap, this also enlarges when the decoded picture is smaller than the
		// target.
		return bitmap == null ? null : scaleBitmap(bitmap, width, height);
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Returns a new ARGB_8888 bitmap with the original's colours and the product of both alphas, so
	 * the original shows where the mask is opaque and is clear where it is transparent. A mask of
	 * another size is scaled to the original first.
	 */
	public static Bitmap applyMask(Bitmap original, Bitmap mask) {
		int w = original.getWidth(), h = original.getHeight();
		Bitmap fitted = mask.getWidth() == w && mask.getHeight() == h ? mask
				: Bitmap.createScaledBitmap(mask, w, h, true);
		int[] pixels = new int[w * h];
		int[] maskPixels = new int[w * h];
		original.getPixels(pixels, 0, w, 0, 0, w, h);
		fitted.getPixels(maskPixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Rounded product of both alphas over 255. For example, 255 and 255 give 255, and 200
			// and 100 give 78.
			int alpha = ((pixels[i] >>> 24) * (maskPixels[i] >>> 24) + 127) / 255;
			// getPixels gives unpremultiplied colours, so the RGB bits stay as they are and only
			// alpha changes.
			pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
		}
		// Only the temporary scaled mask is recycled, never the caller's mask.
		if (fitted != mask) {
			fitted.recycle();
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}
}
