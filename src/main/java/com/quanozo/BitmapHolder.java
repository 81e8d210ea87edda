/*
 * Two static bitmaps, background and foreground, shared without an instance.
 */
package com.quanozo;

import android.graphics.Bitmap;

public class BitmapHolder {

	public static Bitmap backgroundBitmap;
	public static Bitmap foregroundBitmap;
}
