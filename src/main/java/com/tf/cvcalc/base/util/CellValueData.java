/*
 * Defines one cell entry of a sheet: value getters and setters, type tests, and style application.
 * Each entry carries its format index through FormatRef. Every setter takes the new format index
 * together with the value, so a value and its format change in one call.
 */
package com.tf.cvcalc.base.util;

/**
 * One cell entry of a sheet: its value and the index of its cell format.
 * <p>
 * The type tests are named after the value classes' own members: isStringValue() is true for a
 * number, isFormulaValue() for a boolean, isErrorValue() for text (a shared string),
 * isBlankValue() for an error code and isArrayValue() for a formula value.
 */
public interface CellValueData extends FormatRef {

	/** Value kind: 2 text, 3 boolean, 4 error, 17 integer, 33 number; 0 and -1 no value. */
	short getTypeCode();

	void setFormatIndex(short formatIndex);

	/**
	 * EntryArray puts whatever this returns in place of the entry and treats null as removing it,
	 * so an implementation may return a different object.
	 */
	CellValueData applyStyle(int flags, short formatIndex, boolean isAsFirst);

	Object getObjectValue();

	String getStringValue();

	String getFormatString();

	int getIndexValue();

	double getDoubleValue();

	boolean isRangeValue();

	byte getByteValue();

	byte[] getBytesValue();

	char[] getFormattedChars();

	boolean isStringValue();

	boolean isFormulaValue();

	boolean isErrorValue();

	boolean isBlankValue();

	boolean isArrayValue();

	void setDoubleValue(double v, short formatIndex);

	void setIntFormat(int stringIndex, short formatIndex);

	void setBooleanValue(boolean value, short formatIndex);

	void setByteValue(byte b, short formatIndex);

	/**
	 * Receives the cell's sheet index, row and column together with the data.
	 */
	void setBinaryValue(int sheetIndex, int row, int col, byte[] data, long bits, byte flags,
			short formatIndex);

	void setStringValue(int sheetIndex, int row, int col, byte[] data, String text, byte flags,
			short formatIndex);

	/** True only for the shared empty cell. */
	boolean isEmpty();

	/** True for an entry that holds a format only. */
	boolean isDefault();

	int getWidth();

	/** True for text that carries formatting runs. */
	boolean isRichText();

	boolean isEmptyString();

	/** True for a number shown under a date or time format. */
	boolean isDate();

	boolean isCase();

	boolean isFixed();
}
