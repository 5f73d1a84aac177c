package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.PageFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.util.CellValueData;

/**
 * This data type represents the content in a Cell and has an index of the CellFormat for the cell.
 * 
 */
public abstract class FormatProperty implements CellValueData {

	/**
	 * Owning workbook; formatIndex indexes its cell format table.
	 */
	protected Workbook book;
	protected short formatIndex;
	
	public FormatProperty() {
	}

	/**
	 * book is assigned first because setFormatIndex reaches the format table through it. The index
	 * starts at -1, so the first setFormatIndex adds a use and releases none.
	 */
	public FormatProperty(Workbook book, short formatIndex) {	
		this.book = book;
		this.formatIndex = -1;
		setFormatIndex(formatIndex);
		
		
	}

	/**
	 * Copies the index directly, without the reference update that setFormatIndex makes.
	 */
	protected FormatProperty(FormatProperty property) {
		this.book = property.book;
		this.formatIndex = property.formatIndex;
	}

	/**
	 * Leaves book null, so a later setBook returns without rebinding.
	 */
	protected FormatProperty(short idx) {
		this.formatIndex = idx;
	}

	public final short getFormatIndex() {
		return formatIndex;
	}

	/**
	 * sets format index
	 * 
	 * @param formatIndex
	 */
	public void setFormatIndex(final short formatIndex) {
		book.getPageFormat().updateReference(this.formatIndex,
				formatIndex);
		
		this.formatIndex = formatIndex;
	}

	public abstract short getTypeCode();

	public boolean isBooleanValue() {
		return false;
	}

	public boolean isNumberValue() {
		return false;
	}

	public boolean isInvalidValue() {
		return false;
	}
	
	public boolean isErrorValue() {
		return false;
	}

	public boolean isFormulaValue() {
		return false;
	}

	public boolean isBlankValue() {
		return false;
	}

	public boolean isArrayValue() {
		return false;
	}

	/**
	 * Apply Cell style
	 */
	public CellValueData applyStyle(int actionEdge, short actionType, boolean isAsFirst) {
		// The reset (bit 2) runs before the change (bit 1), so with both bits set, changeStyle
		// sees index 0.
		resetOnFlag(actionEdge);

		if ((actionEdge & 1) == 1) {
			return changeStyle(actionType, isAsFirst);
		}

		// Without bit 1, this same object is returned.
		return this;
	}

	public abstract Object clone();

	/**
	 * Matches index of format, only for number values.
	 */
	public boolean matchesIndex(short idx) {
		if (isNumberValue()) {
			return formatIndex == idx;
		}
		return false;
	}

	public boolean isStringValue() {
		return false;
	}

	public char[] getFormattedChars() {
		return new char[0];
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isDefault() {
		return false;
	}

	public int getWidth() {
		return 0;
	}

	public boolean isRichText() {
		return false;
	}

	/**
	 * True for a text value that is the empty string.
	 */
	public boolean isEmptyString() {
		return isErrorValue() && getStringValue().length() == 0;
	}

	/**
	 * True for a number whose number format is a date or time format.
	 */
	public boolean isDate() {
		return isStringValue() && NumberFormat.isDateOrTimeFormat(
				book.getNumberFormat().getFormat(getFormatValue()).getFormatType());
	}

	public boolean isCase() {
		return false;
	}

	public boolean isFixed() {
		return false;
	}

	public Object getObjectValue() {
		return null;
	}

	public String getStringValue() {
		return "";
	}

	public int getIntValue() {
		return 0;
	}

	public double getDoubleValue() {
		return 0.0;
	}

	public int getIndexValue() {
		return -1;
	}

	public String getFormatString() {
		return book.getNameList().getStringAt(-1);
	}

	public byte getByteValue() {
		return (byte) -1;
	}

	public boolean isRangeValue() {
		return false;
	}

	public byte[] getBytesValue() {
		return null;
	}

	public void applyIndex(short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setIntValue(int index, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setDoubleValue(double v, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setIntFormat(int i, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setBooleanValue(boolean data, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setByteValue(byte b, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setBinaryValue(int type, int rcwRow, int rcwCol, byte[] grbit,
			long hRgce, byte reserve, short indexValue) {
		setFormatIndex(indexValue);
	}

	public void setStringValue(int type, int rcwRow, int rcwCol, byte[] grbit,
			String hRgce, byte reserve, short indexValue) {
		setFormatIndex(indexValue);
	}

	protected final void resetOnFlag(int actionEdge) {
		if ((actionEdge & 2) == 2) {
			setFormatIndex((short) 0);
		}
	}

	protected CellValueData changeStyle(short actionType, boolean isAsFirst) {

		onBeforeChange();

		// When the format of this cell is matched with actionType(cellFormat),
		// this format should be removed
		if (formatIndex == actionType && !isAsFirst) {
			// A null result means the property is dropped rather than copied. This happens when
			// its format already equals actionType and isAsFirst is false.
			book.getPageFormat().updateReference(formatIndex,
					-1);
			return null;
		}
		return createCopy();
	}

	protected final short getFormatValue() {
		return book.getPageFormat().get(formatIndex)
				.getNumberFormatIndex();
	}

	/*
	 * Called before the style is changed.
	 */
	protected void onBeforeChange() {
		// The default action is doing nothing
	}

	protected CellValueData createCopy() {
		return new CellEntry(book, formatIndex);
	}

	public void setBook(Workbook book) {
		// No-op while unbound or when the book is unchanged; otherwise the index is translated
		// into the new book.
		if (this.book == null || this.book == book)
			return;
		rebind(book);
	}

	protected void rebind(Workbook newBook) {
		// Must precede the assignment, because the translation reads formats through the old book
		// still held in this.book.
		remapIndex(newBook);
		this.book = newBook;
	}

	private void remapIndex(Workbook newBook) {
		formatIndex = translateFormatIndex(book, newBook, formatIndex);
	}

	/**
	 * Translates a format index of one workbook into the matching
	 * format index of another workbook.
	 * 
	 * @param oldBook
	 * @param newBook
	 * @param formatIndex
	 * @return formatIndex
	 */
	public static final short translateFormatIndex(Workbook oldBook,
			Workbook newBook, short formatIndex) {

		// The format is cloned, so the old book's entry is unchanged. Its font and number format
		// are registered in or looked up from the new book, so the clone's indexes point into that
		// book. The returned index is where the clone lands in the new table.
		PageFormat oldFormatSettings = oldBook.getPageFormat();
		PageFormat newFormatSettings = newBook.getPageFormat();

		//
		// Copy FontFormat
		//
		CellFormat newCellFormat = (CellFormat) oldFormatSettings.get(formatIndex).clone();
		FontFormat oldFontFormat = oldBook.getFormatSettings().get(newCellFormat
				.getFontIndex());
		newCellFormat
				.setFontIndex((short) newBook.getFormatSettings().addFontFormat(oldFontFormat));

		//
		// Copy NumberFormat
		//
		Object format = oldBook.getNumberFormat().getFormat(
				newCellFormat.getNumberFormatIndex());
		newCellFormat.setNumberFormatIndex(newBook.getNumberFormat().getIndex(
				format.toString()));

		//
		// Copy CellFormat
		//
		return (short) newFormatSettings.addCellFormat(newCellFormat);
	}
}
