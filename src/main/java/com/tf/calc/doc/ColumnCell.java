/*
 * Adds no behaviour of its own: the constructor passes the column range, width and format index
 * straight to OutlineCell.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.OutlineCell;

/**
 * A column table entry: columns start..end with a width in pixels and a format index.
 */
public class ColumnCell extends OutlineCell {

    public ColumnCell(int start, int end, short width, short formatIndex) {
        super(start, end, width, formatIndex);
    }
}
