/*
 * A format-only placeholder with type code -1. clone returns this same instance rather than a new
 * object.
 */
package com.tf.cvcalc.doc;

/**
 * The shared cell read where no cell is stored. It has no workbook and is never stored.
 */
public class EmptyCell extends FormatProperty {

	public EmptyCell(short formatIndex) {
		super(formatIndex);
	}

	/**
	 * Code -1 is the code of a missing cell.
	 */
	public short getTypeCode() {
		return -1;
	}

	public boolean isEmpty() {
		return true;
	}

	public Object clone() {
		return this;
	}
}
