package com.quanozo;

/**
 * Process-wide counter kept in a static field.
 */
public class EraserConfig {
	public static int counter;
}
