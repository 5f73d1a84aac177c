// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of shapes. Adding fires a ShapeListEvent of type 0, removing one of type 1.
 */
public class ShapeList implements IShapeList {
	private final List shapes = new ArrayList();
	private final List listeners = new ArrayList();

	public ShapeList() {
	}

	public int size() {
		return shapes.size();
	}

	public DrawingShape get(int index) {
		return (DrawingShape) shapes.get(index);
	}

	public void add(DrawingShape shape) {
		shapes.add(shape);
		fire(shape, ShapeListEvent.ADDED);
	}

	public void remove(DrawingShape shape) {
		if (shapes.remove(shape)) {
			fire(shape, ShapeListEvent.REMOVED);
		}
	}

	public int indexOf(DrawingShape shape) {
		return shapes.indexOf(shape);
	}

	public void addListener(IShapeListListener listener) {
		listeners.add(listener);
	}

	private void fire(DrawingShape shape, int type) {
		ShapeListEvent event = new ShapeListEvent(this, shape, type);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((IShapeListListener) ls[i]).onShapeListChanged(event);
		}
	}
}
