package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingInfo;

/**
 * The workbook's calculation engine, handed to the drawing layer as its drawing information.
 */
public class CalcEngine implements DrawingInfo {
}
