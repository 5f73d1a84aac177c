package com.tf.cvcalc.doc;

/**
 * Holds only static factory methods and cannot be instantiated.
 */
public class FilterFactory {
	private FilterFactory() {
		// no need to support an instance of this class
	}
	
	public static SheetFilter createFilter(Sheet sheet, CellRange[] ranges) {
		return new SheetFilter(sheet, ranges);
	}
}
