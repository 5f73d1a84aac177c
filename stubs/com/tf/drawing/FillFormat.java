// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Fill of a shape: a colour, and fore and back colours of a pattern.
 */
public class FillFormat extends ShapeFormat {
	private DrawingColor color;
	private DrawingColor foreColor;
	private DrawingColor backColor;

	public void setColor(DrawingColor color) {
		this.color = color;
	}

	public void setForeColor(DrawingColor color) {
		foreColor = color;
	}

	public void setBackColor(DrawingColor color) {
		backColor = color;
	}
}
