/*
 * Holds eight fixed colours in index order 0 to 7.
 */
package com.tf.cvcalc.doc;

import java.awt.Color;

/**
 * The colour palette of a workbook: maps a colour index to its colour.
 */
public class Palette {

    private final Color[] colors = {
        Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN
    };

    /**
     * Returns the colour at the index, or null when the palette has no such entry.
     */
    public Color getColor(byte index) {
        // Masking treats the byte as unsigned, so a negative index such as -1 becomes 255 and
        // returns null rather than throwing.
        int i = index & 0xFF;
        return (i < colors.length) ? colors[i] : null;
    }
}
