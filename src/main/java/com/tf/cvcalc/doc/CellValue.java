package com.tf.cvcalc.doc;

/**
 * A cell value held as raw bits. A number is kept as the bits of a double;
 * strings, booleans, errors and blanks carry a 0xffff tag in the upper 16 bits
 * and a sub type in the lowest 4 bits.
 */
public class CellValue  extends FormatProperty {

    public static final byte TYPE_DEFAULT   = 0x00;

    public static final byte TYPE_ALT       = 0x01;

    public static final byte TYPE_TEXT      = 0x02;

    public static final byte TYPE_ERROR     = 0x08;

    /**
     * When the upper 16 bits are all set, the value is a tagged non-number. Any other bit pattern
     * is read as a double.
     */
    private static final long TAG_MASK = 0xffff000000000000L;
    private static final long SUBTYPE_MASK = 0xfL;
    /**
     * Bits 16-23 hold the error code byte, or the truth flag of a boolean.
     */
    private static final long VALUE_BYTE_MASK = 0x00ff0000L;
    private static final int VALUE_BYTE_SHIFT = 16;
    
    /**
     * A boolean is true only when the bits 16-23 field equals exactly 0x01.
     */
    private static final long BOOLEAN_TRUE_BITS = 0x0000000000010000L;

    private static final byte SUB_TEXT = 0x00;
    private static final byte SUB_BOOLEAN = 0x01;
    private static final byte SUB_ERROR = 0x02;
    private static final byte SUB_BLANK = 0x03;

    /** The data assigned to this cell value. */
    private byte[] data;

    /** The raw value bits. */
    private long bits;

    /** The string value. */
    private String text; 

    private Object objectValue;
    
    /** The flag indicating the value type. */
    private byte flags;


    //
    // Constructors
    //

    /** Constructs a cell value. */
    protected CellValue() {

    } // <init>()

    /**
     * Constructs a copy of the given cell value.
     * @param cell the cell value to copy
     */
    protected CellValue(CellValue cell) {
        super(cell);
        // setData copies the array, so the copy does not share its data bytes with the source.
        setDataAndFlags(cell.data, cell.flags);
        this.bits = cell.bits;
        this.text = cell.text;
        this.objectValue = cell.objectValue;
    } //<init>()

    public CellValue(Workbook book, byte[] data, long v, byte e, short ixfe) {
        super(book, ixfe);
        setDataAndFlags(data, e);
        this.bits = v;
    }

    public CellValue(Workbook book, byte[] data, String str, byte e, short ixfe) {
        super(book, ixfe);
        setDataAndFlags(data, e);
        refreshString(str);
    }

    protected void setDataAndFlags(byte[] data, byte flags) {
        this.flags = flags;
        setData(data);
    }

    /**
     * Tags the bits as text and holds the given string. It does nothing for a null string.
     */
    protected void refreshString(String priorSST) {
        if (priorSST != null) {
            setString(priorSST);
        }
    }
    /**
     * A tagged value maps its sub type to a code: 0 gives 2, 1 gives 3, 2 gives 4, 3 gives 0, and
     * any other gives 8. An untagged value, a double, gives 33.
     */
    public short getTypeCode() {
        // a tagged value keeps its sub type in the lowest bits, anything else is a double
        if ((bits & TAG_MASK) == TAG_MASK) {
            switch ((int) (bits & SUBTYPE_MASK)) {
            case SUB_TEXT:
                return 2;
            case SUB_BOOLEAN:
                return 3;
            case SUB_ERROR:
                return 4;
            case SUB_BLANK:
                return 0;
            default:
                return 8;
            }
        }
        return 33;
    }

    public final boolean isBlankValue() {
        return getTypeCode() == 4;
    }

    public final boolean isFormulaValue() {
        return getTypeCode() == 3;
    }

    public final boolean isStringValue() {
        return getTypeCode() == 33;
    }

    public final boolean isErrorValue() {
        return getTypeCode() == 2;
    }

    public Object clone() {
        return new CellValue(this);
    }

    public final Object getObjectValue() {
        switch (getTypeCode()) {
        case 3:
            // Code 3 is the boolean tag, so the box holds the bits 16-23 truth flag.
            return new Boolean(isRangeValue());
        case 4:
            return com.tf.cvcalc.base.formula.FormulaValue.parse(getByteValue());
        case 2:
            return text;
        case 33:
            return new Double(getDoubleValue());
        default:
            return null;
        }
    }

    public String getStringValue() {
        switch (getTypeCode()) {
        case 3:
            if (isRangeValue())
                return "TRUE";
            else
                return "FALSE";
        case 4:
            return new String(com.tf.cvcalc.base.formula.ErrorCode.getErrorText(getByteValue()));
        case 2:
            return text;
        case 33:
            return String.valueOf(getDoubleValue());
        default:
            return ""; //$NON-NLS-1$
        }
    }

    public double getDoubleValue() {
        if (getTypeCode() == 33) {
            return Double.longBitsToDouble(bits);
        }
        return 0;
    }

    public String getFormatString() {
        if (getTypeCode() == 2) {
            return text;
        } else {
            return book.getNameList().getStringAt(-1);
        }
    }

    public byte getByteValue() {
        if (getTypeCode() == 4) {
            // Example: setErrorCode((byte) 7) sets bits 16-23 to 0x07, and (bits & 0x00ff0000) >>
            // 16 gives 7. Any non-error value gives (byte) 0xFF.
            return (byte) ((bits & VALUE_BYTE_MASK) >> VALUE_BYTE_SHIFT);
        }
        return ((byte)0xFF);
    }

    public boolean isRangeValue() {
        if (getTypeCode() == 3) {
            return ((bits & VALUE_BYTE_MASK) == BOOLEAN_TRUE_BITS);
        } else {
            return false;
        }
    }

    public final byte[] getBytesValue() {
        return data;
    }

    /**
     * The bits are stored as given, so the caller decides whether they are a double or a tagged
     * value.
     */
    public final void setBinaryValue(int row, int col, int id, byte[] data, long v, byte e, short ixfe) {
        super.applyIndex(ixfe);
        setDataAndFlags(data, e);
        this.bits = v;
    }

    public void setStringValue(int row, int col, int id, byte[] data,
            String str, byte e, short ixfe) {
        super.applyIndex(ixfe);
        setDataAndFlags(data, e);
        // A null string leaves the earlier text and bits in place.
        if (str != null) {
            setString(str);
        }
    } 

    public void setObject(Object value) {

    } //setObject(Object):void

    public final boolean isArrayValue() {
        return true;
    }

    /**
     * Text held by the cell itself, not in the shared string table.
     */
    public final boolean isRichText() {
        return getTypeCode() == 2;
    }

    /**
     * Returns the data assigned to this cell value.
     */
    public final byte[] getData() {
        return data;
    } // getData():byte[]

    /**
     * Sets the data for this cell value.
     * 
     * @param data
     *            The new data for this cell value.
     */
    public final void setData(byte[] data) {
        // The array is copied in, but getData and getBytesValue hand out the held array itself.
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = null;
        }

    } // setData(byte[])

    /** Returns the value type flags. */
    public final byte getFlags() {
        return flags;
    }

    /** Sets the value type flags. */
    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    /** Returns the raw value bits. */
    public final long getRawBits() {
        return bits;
    }

    /** Return the string value. */
    public final String getText() {
        return text;
    }

    protected Workbook getSheetRef() {
        return book;
    }

    protected final void setNumber(double n) {
        // doubleToLongBits turns every NaN into one canonical pattern whose upper 16 bits are not
        // all set. -Infinity is not tagged either, so no double reads back as a tag.
        bits = Double.doubleToLongBits(n);
    } // setNumber(double)

    protected final void setBoolean(boolean b) {
        bits = TAG_MASK | SUB_BOOLEAN;
        if (b) {
            bits |= BOOLEAN_TRUE_BITS;
        }
    } // setBoolean(boolean)

    protected final void setErrorCode(byte code) {
        // A negative code sign-extends over bits 24-63. The tag and sub type bits stay the same
        // and getByteValue masks bits 16-23, so the code still reads back.
        bits = TAG_MASK | SUB_ERROR | ((long)code << VALUE_BYTE_SHIFT);
    } // setErrorCode(byte)

    protected final void setString(String s) {
        // Sub type 0 marks text. The string itself lives in the text field, not in the bits.
        bits = TAG_MASK | SUB_TEXT;
        text = s;
    } // setString(String)

    /**
     * Converts the value to an array of characters using the cell's number
     * format.
     */
    public final char[] getFormattedChars() {
        // Error values skip the number format and always use the fixed error text.
        switch (getTypeCode()) {
        case 3:
            return book.getNumberFormat().getFormat(getFormatValue()).formatBoolean(isRangeValue());
        case 4:
            return com.tf.cvcalc.base.formula.ErrorCode.getErrorText(getByteValue());
        case 2:
            return book.getNumberFormat().getFormat(getFormatValue()).formatText(text);
        case 33:
            return book.getNumberFormat().getFormat(getFormatValue()).formatNumber(getDoubleValue(), book.getDocInfoValue().getDateMode());
        default:
            return new char[0];
        }
    } // getFormattedChars():char[]

}
