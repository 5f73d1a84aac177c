package com.tf.cvcalc.doc;

/**
 * Marker for classes that hand out cell formats (the sheet, range lists, cursors and the
 * format helpers). No method is required of it.
 */
public interface CellFormatProvider {
}
