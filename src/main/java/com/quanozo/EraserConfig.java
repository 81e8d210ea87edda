package com.quanozo;

/**
 * Height the eraser screen scales the photo to, kept in a static field.
 */
public class EraserConfig {
	public static int scaledHeight;
}
