/*
 * Resolves a link source to a workbook. A Workbook instance is returned as it is. Anything else,
 * null included, fails with an IOException whose message names the source.
 */
package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.Workbook;

/**
 * Stand-in for the file import filters, which this library does not hold: it opens the workbook an
 * external link points to only when that source already is a workbook.
 */
public final class FilterImporter {

	private FilterImporter() {
	}

	/**
	 * Returns the workbook of the given source. Only a source that already is a workbook is
	 * recognised; any other source throws.
	 */
	public static Workbook detectFormatType(Object source) throws java.io.IOException {
		if (source instanceof Workbook) {
			return (Workbook) source;
		}
		throw new java.io.IOException("Unrecognised source format: " + source);
	}
}
