/*
 * Represents a cell that carries only a format index: type code 0, isDefault always true, and
 * clone builds a fresh CellEntry through the copy constructor.
 */
package com.tf.cvcalc.doc;

/**
 * A cell that holds a format only, no value (a "default" cell).
 */
public class CellEntry extends FormatProperty {

	public CellEntry(Workbook book, short formatIndex) {
		super(book, formatIndex);
	}

	protected CellEntry(CellEntry src) {
		super(src);
	}

	/**
	 * Code 0 is the code of a cell without a value.
	 */
	public short getTypeCode() {
		return 0;
	}

	public boolean isDefault() {
		return true;
	}

	public Object clone() {
		return new CellEntry(this);
	}
}
