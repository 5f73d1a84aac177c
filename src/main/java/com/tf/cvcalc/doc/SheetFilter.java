/*
 * Holds a sheet and the ranges to filter, both fixed at construction; the array is kept as passed.
 */
package com.tf.cvcalc.doc;

/**
 * A filter over the given ranges of a sheet.
 */
public class SheetFilter {

	private final Sheet sheet;

	private final CellRange[] ranges;

	public SheetFilter(Sheet sheet, CellRange[] ranges) {
		this.sheet = sheet;
		this.ranges = ranges;
	}
}
