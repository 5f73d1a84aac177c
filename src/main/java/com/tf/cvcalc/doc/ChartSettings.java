package com.tf.cvcalc.doc;

/**
 * The chart settings of a sheet (see Sheet.getSheetSettings).
 */
public class ChartSettings {
}
