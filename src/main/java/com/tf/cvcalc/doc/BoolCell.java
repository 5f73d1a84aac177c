package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.NumberFormat;

/**
 * Holds a cell value representing a boolean.
 */
public class BoolCell extends FormatProperty {

    /**
     * Value.
     */
    private boolean flag;

    public BoolCell(Workbook workbook, boolean value, short format) {
        super(workbook, format);
        flag = value;
    }

    @Override
    public short getTypeCode() {
        // Type code returned for boolean cells.
        return 3;
    }

    @Override
    public final boolean isFormulaValue() {
        return true;
    }

    public Object clone() {
        return new BoolCell(this);
    }

    @Override
    public final Object getObjectValue() {
        return new Boolean(flag);
    }

    @Override
    public final boolean isRangeValue() {
        return flag;
    }

    @Override
    public final String getStringValue() {
        // Always the upper-case words TRUE or FALSE, whatever the cell's format; getFormattedChars
        // is the path that applies the format.
        return flag ? "TRUE" : "FALSE";
    }

    @Override
    public final char[] getFormattedChars() {
        // The number format of this cell's format does the rendering.
        NumberFormat af = book.getNumberFormat().getFormat(getFormatValue());

        return af.formatBoolean(flag);
    }

    /**
     * Set a boolean as cell's value.
     * @param value boolean value
     */
    public final void setFlag(boolean value) {
        flag = value;
    }

    public final void setBooleanValue(boolean value, short idx) {
        // The format index is applied first, then the value is stored.
        super.applyIndex(idx);
        setFlag(value);
    }

    protected BoolCell(BoolCell src) {
        super(src);
        flag = src.flag;
    }
}
