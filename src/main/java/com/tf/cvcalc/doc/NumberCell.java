/*
 * A numeric cell value whose text depends on its format type. getStringValue sends a date or time
 * format holding a valid date through chooseFormatCode and formatWithStyle, and sends an alternate
 * number format to the second display mode. Everything else becomes plain display text, while
 * getFormattedChars leaves rendering to the format and the workbook's date mode.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.NumberFormat;

/**
 * Cell value representing a number.
 */
public class NumberCell extends FormatProperty {

    /**
     * Value.
     */
    private double value;

    public NumberCell(Workbook workbook, double value, short format) {
        super(workbook, format);
        this.value = value;
    }

    @Override
    public short getTypeCode() {
        return 33;
    }

    @Override
    public final boolean isStringValue() {
        return true;
    }

    public Object clone() {
        return new NumberCell(this);
    }

    public final Object getObjectValue() {
        return new Double(value);
    }

    @Override
    public final double getDoubleValue() {
        return value;
    }

    public final String getStringValue() {
        // Reads the format type from the workbook's number format table using this cell's format
        // index.
        int iFormat = book.getNumberFormat().getFormat(getFormatValue()).getFormatType();
                
        // A date or time format on a value that is not a valid date in the workbook's date mode
        // falls back to plain display text.
        if (NumberFormat.isDateOrTimeFormat(iFormat)) {
            // datetime format
            if (DateUtil.isValidDate(book.getDocInfoValue().getDateMode(), value)) {
                return formatWithStyle(iFormat);
            } else {
            	return NumberFormat.toDisplayText(value, false);
            }
        } else if (NumberFormat.isNumberFormat(iFormat) && NumberFormat.isAlternateFormat(iFormat)) {
            return NumberFormat.toDisplayText(value, true);
        }

        return NumberFormat.toDisplayText(value, false);
    }

    /**
     * Set a double as cell's value.
     * @param dVal double value
     * @param iFormatIndex format index
     */
    public final void setDoubleValue(double dVal, short iFormatIndex) {
        super.applyIndex(iFormatIndex);
        value = dVal;
    }

    public final char[] getFormattedChars() {
        NumberFormat af = book.getNumberFormat().getFormat(getFormatValue());

        return af.formatNumber(value, book.getDocInfoValue().getDateMode());
    }

    private String formatWithStyle(int iFormat) {
        String fmtRet = null;

        // If the chosen code fits none of the three kinds, the result stays null.
        int iBaseFormat = chooseFormatCode(iFormat);
        if (NumberFormat.isDateOnlyFormat(iBaseFormat)) {
            fmtRet = NumberFormat.formatDate(value, book.getDocInfoValue().getDateMode());
        } else if (NumberFormat.isTimeOnlyFormat(iBaseFormat)) {
            fmtRet = NumberFormat.formatTime(value, book.getDocInfoValue().getDateMode());
        } else if (NumberFormat.isDateAndTimeFormat(iBaseFormat)) {
            fmtRet = NumberFormat.formatDateTime(value, book.getDocInfoValue().getDateMode());
        }
        return fmtRet;
    }

    /**
     * Keeps the format only where it fits the value and otherwise picks code 4. A value of 0 keeps
     * any format, 0.5 keeps only a time-only format, 45000 keeps only a date-only format, and
     * 45000.25 always gets 4.
     */
    private int chooseFormatCode(int iFormat) {
        int iRet = iFormat;
        if (value == 0) { // Zero value -> keep the format
            iRet = iFormat;
        } else if (value < 1 && value > -1) { // fraction -> keep only a time-only format
            if (!NumberFormat.isTimeOnlyFormat(iFormat)) {
                iRet = 4;
            }
        } else if (value == (long) value) { 
            // integer value -> keep only a date-only format
            if (NumberFormat.isDateOnlyFormat(iFormat)) {
                // do nothing.
            } else {
                iRet = 4;
            }
        } else {
            iRet = 4;
        }

        return iRet;
    }

    protected NumberCell(NumberCell src) {
        super(src);
        value = src.value;
    }
}
