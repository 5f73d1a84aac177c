// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Outline of a shape.
 */
public class LineFormat extends ShapeFormat {
	private DrawingColor color;

	public void setColor(DrawingColor color) {
		this.color = color;
	}
}
