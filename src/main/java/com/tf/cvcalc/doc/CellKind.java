/*
 * Holds the integer codes that classify a cell's kind. The codes are spaced in groups: 0x0A, 0x14
 * to 0x17, 0x1E to 0x20, 0x28 to 0x2E, and 0x32.
 */
package com.tf.cvcalc.doc;

public interface CellKind {

    /**
     * NONE is zero, which is also the default of an unset int field.
     */
    public static final int NONE = 0x00;

    public static final int NUMERIC = 0x0A;

    public static final int TEXT = 0x14;

    public static final int BOOLEAN = 0x15;

    public static final int ERROR = 0x16;

    public static final int BLANK = 0x17;

    public static final int FORMULA = 0x1E;

    public static final int FORMULA_TEXT = 0x1F;

    public static final int FORMULA_NUMBER = 0x20;

    public static final int STYLE_A = 0x28;

    public static final int STYLE_B = 0x2A;

    public static final int STYLE_C = 0x2B;

    public static final int STYLE_D = 0x2C;

    public static final int STYLE_E = 0x2D;

    public static final int STYLE_F = 0x2E;

    public static final int EXTRA = 0x32;
}
