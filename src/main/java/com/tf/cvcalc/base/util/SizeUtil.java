/*
 * Static conversions from twips to points and to pixels.
 */
package com.tf.cvcalc.base.util;

/**
 * Converts sizes given in twips (1/20 point).
 */
public final class SizeUtil {

	private static final int TWIPS_PER_POINT = 20;

	/** Screen resolution assumed for pixels: 96 dots per inch, so 15 twips a pixel. */
	private static final int TWIPS_PER_PIXEL = 1440 / 96;

	private SizeUtil() {
	}

	public static double twipsToPoints(int twips) {
		return (double) twips / TWIPS_PER_POINT;
	}

	public static int twipsToPixels(int twips) {
		// Rounds to the nearest pixel: 20 twips is 1.33 and gives 1, and 1440 twips gives 96.
		return Math.round((float) twips / TWIPS_PER_PIXEL);
	}
}
