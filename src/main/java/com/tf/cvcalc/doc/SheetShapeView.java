package com.tf.cvcalc.doc;

import com.tf.drawing.IShapeView;

/**
 * The view a sheet creates for a shape.
 */
public class SheetShapeView implements IShapeView {
}
