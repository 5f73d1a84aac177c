// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.EventObject;

/**
 * A shape added to (type 0) or removed from (type 1) a shape list.
 */
public class ShapeListEvent extends EventObject {
	public static final int ADDED = 0;
	public static final int REMOVED = 1;

	private final IShape shape;
	private final int type;

	public ShapeListEvent(Object source, IShape shape, int type) {
		super(source);
		this.shape = shape;
		this.type = type;
	}

	public IShape getShape() {
		return shape;
	}

	public int getType() {
		return type;
	}
}
