package com.tf.cvcalc.doc;

/**
 * Marker for classes that use the spreadsheet's shared constants. No constant of it is
 * referenced.
 */
public interface CalcConstants {
}
