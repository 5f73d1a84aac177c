/*
 * Stores one error code byte with its format; the object value, the string and the formatted text
 * are all derived from that byte.
 */
package com.tf.cvcalc.doc;

/**
 * A cell holding an error code.
 */
public class ByteCell extends FormatProperty {

	private byte value;

	public ByteCell(Workbook book, byte value, short format) {
		super(book, format);
		this.value = value;
	}

	protected ByteCell(ByteCell src) {
		super(src);
		value = src.value;
	}

	/**
	 * Code 4 is the code CellValue uses for an error.
	 */
	public short getTypeCode() {
		return 4;
	}

	/**
	 * Under CellValueData's naming this is the error-code test, so it is true here.
	 */
	public final boolean isBlankValue() {
		return true;
	}

	public Object clone() {
		return new ByteCell(this);
	}

	public final Object getObjectValue() {
		// Builds a new FormulaValue on each call; such values compare equal by code.
		return com.tf.cvcalc.base.formula.FormulaValue.parse(value);
	}

	public final String getStringValue() {
		return new String(getFormattedChars());
	}

	public final byte getByteValue() {
		return value;
	}

	public final char[] getFormattedChars() {
		// Error values skip the number format, as in CellValue.
		return com.tf.cvcalc.base.formula.ErrorCode.getErrorText(value);
	}

	public final void setByteValue(byte b, short idx) {
		super.applyIndex(idx);
		value = b;
	}
}
