package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.DateValues;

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
        short iFormatIndex = getFormatValue();
        int iFormat = ((CellFormat) book.getNumberFormat().getFormat(iFormatIndex)).getFormatCode();
        new CellFormat();
                
        // Date and time formats are used only for values displayable in the workbook's date
        // system. Other values fall back to plain text.
        if (CellFormat.isDateOrTimeFormat(iFormat)) {
            // datetime format
            if (DateValues.isDisplayableDate(book.getDocInfoValue().getDateSystem(), value)) {
                return formatWithStyle(iFormat);
            } else {
            	return CellFormat.toText(value, false);
            }
        } else if (CellFormat.isNumberFormat(iFormat) && CellFormat.isRawFormat(iFormat)) {
            return CellFormat.toText(value, true);
        }

        return CellFormat.toText(value, false);
    }

    /**
     * Set a double as cell's value.
     * @param dVal double value
     * @param iFormatIndex format index
     */
    public final void setDoubleValue(double dVal, short iFormatIndex) {
        // The format index is applied before the value is stored.
        super.applyIndex(iFormatIndex);
        value = dVal;
    }

    public final char[] getFormattedChars() {
        CellFormat af = (CellFormat) book.getNumberFormat().getFormat(getFormatValue());

        // The workbook's date system is passed so date formats read the serial in that system.
        return af.formatNumber(value, book.getDocInfoValue().getDateSystem());
    }

    private String formatWithStyle(int iFormat) {
        String fmtRet = null;

        // chooseFormatCode may replace the format with code 4. If none of the three checks below
        // match, null is returned.
        int iBaseFormat = chooseFormatCode(iFormat);
        new CellFormat();
        if (CellFormat.isDateOnlyFormat(iBaseFormat)) {
            fmtRet = CellFormat.formatDate(value, book.getDocInfoValue().getDateSystem());
        } else if (CellFormat.isTimeOnlyFormat(iBaseFormat)) {
            fmtRet = CellFormat.formatTime(value, book.getDocInfoValue().getDateSystem());
        } else if (CellFormat.isDateTimeFormat(iBaseFormat)) {
            fmtRet = CellFormat.formatDateTime(value, book.getDocInfoValue().getDateSystem());
        }
        return fmtRet;
    }

    /**
     * Example: 0 keeps any format, and 0.5 keeps only a time-only format. 45000 keeps only a
     * date-only format, and 45000.5 always gets 4.
     */
    private int chooseFormatCode(int iFormat) {
        int iRet = iFormat;
        if (value == 0) { // Zero value -> keep the format
            iRet = iFormat;
        } else if (value < 1 && value > -1) { // fraction -> keep only a time-only format
            if (!CellFormat.isTimeOnlyFormat(iFormat)) {
                iRet = 4;
            }
        } else if (value == (long) value) { 
            // integer value -> keep only a date-only format
            if (CellFormat.isDateOnlyFormat(iFormat)) {
                // do nothing.
            } else {
                iRet = 4;
            }
        } else {
            iRet = 4;
        }

        return iRet;
    }

    /**
     * Copy constructor used by clone.
     */
    protected NumberCell(NumberCell src) {
        super(src);
        value = src.value;
    }
}
