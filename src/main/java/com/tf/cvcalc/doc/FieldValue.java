package com.tf.cvcalc.doc;

import java.text.DateFormat;
import java.util.Date;

/**
 * A field value: a 2 byte type and an Object.
 * The Object is either literal text (a String) or one of the Byte field codes below.
 */
public class FieldValue implements Cloneable {

    // page number field
    public static final Byte PAGE_NUMBER = new Byte((byte) 0);

    // page count field
    public static final Byte PAGE_COUNT = new Byte((byte) 1);

    // date field
    public static final Byte DATE = new Byte((byte) 2);

    // time field
    public static final Byte TIME = new Byte((byte) 3);

    // file name field
    public static final Byte FILE_NAME = new Byte((byte) 4);

    public static final Byte TYPE_5 = new Byte((byte) 5);

    public static final Byte TYPE_6 = new Byte((byte) 6);

    public static final Byte TYPE_7 = new Byte((byte) 7);

    public static final byte KIND_ZERO = 0;

    public static final byte KIND_ONE = 1;

    short type;
    Object content;

    public FieldValue(short type, Object content) {
        this.type = type;
        // The value may be a Byte or a String.
        this.content = content;
    }

    public final short getType() {
        return type;
    }

    public final void setType(short value) {
        type = value;
    }

    public Object getContent() {
        return content;
    }

    public final void setContent(Object value) {
        content = value;
    }

    public static String resolveText(Workbook book, FieldValue field, boolean knowsPageCount) {
        Object value = field.getContent();

        // literal text
        if (value instanceof String) {
            // Literal text is returned unchanged.
            return (String) value;
        }

        // page number field
        if (value.equals(PAGE_NUMBER)) {
            // The page number is always "1" here.
            return "1";
        } else if (value.equals(PAGE_COUNT)) {
            // "?" stands in when the page count is not known.
            return knowsPageCount ? "1" : "?";// page count field
        } else if (value.equals(DATE)) {
            // The current date and time are read on each call, in the default locale's short
            // style.
            return DateFormat.getDateInstance(DateFormat.SHORT)
                .format(new Date());  // date field
        } else if (value.equals(TIME)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(new Date());  // time field
        } else if (value.equals(FILE_NAME)) {
            // file name field
            CalcSettings calcsettings = AppEnvironment.getInstance().getSettings();
            if (calcsettings == null) {
                // No settings yields empty text.
                return "";
            }
            // get full file path
            String s = calcsettings.getProperties().getProperty("String Path", "");
            
            // get file name from full path
            int i = Math.max(s.lastIndexOf("\\"), s.lastIndexOf("/"));
            if (i == -1) {
                return s;
            } else {
                return s.substring(i + 1);
            }
        } else {
            // name of the active sheet
            return book.getSheet(book.getActiveSheetIndex()).getSheetName();
        }
    }
    
    public Object clone() {
        FieldValue obj = null;

        try {
            // super.clone is shallow. It cannot throw, because this class implements Cloneable.
            obj = (FieldValue) super.clone();
        } catch (CloneNotSupportedException cloneNotSupportedObj) {
        }

        // A String or Byte is copied into a new object. Any other content is shared with the
        // source.
        if (content instanceof String) {
            obj.setContent(new String(content.toString()));
        } else if (content instanceof Byte) {
            obj.setContent(new Byte(((Byte) content).byteValue()));
        }

        return obj;
    }
}
