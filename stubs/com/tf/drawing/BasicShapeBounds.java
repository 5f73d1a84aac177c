// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A rectangle as shape bounds.
 */
public class BasicShapeBounds implements ShapeBounds, Cloneable {
	private int x, y, width, height;

	public BasicShapeBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Object clone() {
		return new BasicShapeBounds(x, y, width, height);
	}
}
