/*
 * Narrows a colour index to a byte; values above 127 wrap negative, so 200 becomes -56.
 */
package com.tf.cvcalc.doc.filter;

/**
 * Colour indexes of the workbook palette.
 */
public final class FilterColors {

	private FilterColors() {
	}

	/**
	 * The palette index of the given colour index.
	 */
	public static byte toColorIndex(int index) {
		return (byte) index;
	}
}
