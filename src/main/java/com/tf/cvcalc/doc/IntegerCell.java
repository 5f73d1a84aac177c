/*
 * Represents a cell holding a plain int under a format index; it reports type code 17 and exposes
 * the value as a Double object or a double. getStringValue picks the display path from the
 * workbook number format. Date and time formats go through formatWithPattern when the value is a
 * valid date for the workbook's date mode. Everything else goes through
 * NumberFormat.toDisplayText, with the alternate flag set only for alternate number formats.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.NumberFormat;

public class IntegerCell extends FormatProperty {

    //
    // Private Members
    //

    /** The integer data. */
    private int value;

    //
    // Constructors
    //

    /** 
     * Constructs an integer type cell. 
     */
    public IntegerCell(Workbook book, int value, short ixfe) {
        super(book, ixfe);
        this.value = value;
    }

    /** 
     * Constructor for clone. 
     */
    protected IntegerCell(IntegerCell anIntCell) {
    	super(anIntCell);
    	this.value = anIntCell.value;
    }
    
    public short getTypeCode() {
        return 17;
    }

    public final boolean isStringValue() {
        return true;
    }

    public Object clone() {
        return new IntegerCell(this);
    }
    
    public final Object getObjectValue() {
        return new Double(value);
    }

    public final int getIntValue() {
    	return this.value;
    }
    
    public final double getDoubleValue() {
        return (double)this.value;
    }
    
    public final String getStringValue() {
        int formatType = book.getNumberFormat().getFormat(getFormatValue()).getFormatType();
        NumberFormat ff = new NumberFormat();
        if(ff.isDateOrTimeFormat(formatType)) {
            // A value that is not a valid date under the date mode falls back to plain display
            // text rather than a date string.
            if (DateUtil.isValidDate(book.getDocInfoValue().getDateMode(), value)) {
                return formatWithPattern(formatType);
            } else {
                return NumberFormat.toDisplayText(value, false);
            }
        } else if(ff.isNumberFormat(formatType) && ff.isAlternateFormat(formatType)) {
            return NumberFormat.toDisplayText(value, true);
        } else {
            return NumberFormat.toDisplayText(value, false);
        }
    } 

    public final void setIntValue(int aValue, short ixfe) {
	    super.applyIndex(ixfe);
    	this.value = aValue;
    }
    
    /**
     * Converts the value to an array of characters using the cell's number
     * format.
     */
     public final char[] getFormattedChars() {
        // Formats through the cell's number format with the workbook date mode, without the
        // date-validity check that getStringValue applies.
        return book.getNumberFormat().getFormat(getFormatValue())
            .formatNumber(value, book.getDocInfoValue().getDateMode());
    } // getFormattedChars():char[]
    
    /**
     * Returns null when the resolved format is none of date only, time only, or date and time, and
     * getStringValue passes that null on to its caller.
     */
    private String formatWithPattern(int codeFormat) {
        codeFormat = resolveFormat(codeFormat);
        NumberFormat ff = new NumberFormat();
        if(ff.isDateOnlyFormat(codeFormat)) {
            return NumberFormat.formatDate(value, book.getDocInfoValue().getDateMode());
        } else if (ff.isTimeOnlyFormat(codeFormat)) {
            return NumberFormat.formatTime(value, book.getDocInfoValue().getDateMode());
        } else if (ff.isDateAndTimeFormat(codeFormat)) {
            return NumberFormat.formatDateTime(value, book.getDocInfoValue().getDateMode());
        }
        return null;
    }
    
    /**
     * Zero keeps the format as given. A nonzero int is always whole, so it keeps a date-only
     * format, and any other format becomes 4; for example, 45 with a time-only format resolves to
     * 4.
     */
    private int resolveFormat(int intFormat) {
        int intNumberFormat;
        if (value == 0) {
            intNumberFormat = intFormat;
        } else if (value < 1 && value > -1) {
            if (NumberFormat.isTimeOnlyFormat(intFormat)) {
                intNumberFormat = intFormat;
            } else {
                intNumberFormat = 4;
            }
        } else if ((long) value == (double)value) {
            if (NumberFormat.isDateOnlyFormat(intFormat)) {
                intNumberFormat = intFormat;
            } else {
                intNumberFormat = 4;
            }
        } else {
            intNumberFormat = 4;          
        }
        return intNumberFormat;
    }


}
