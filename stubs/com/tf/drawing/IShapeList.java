// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * An ordered list of shapes that tells its listeners of additions and removals.
 */
public interface IShapeList {
	int size();

	DrawingShape get(int index);

	void add(DrawingShape shape);

	/** Removes the shape when present; does nothing otherwise. */
	void remove(DrawingShape shape);

	/** @return the index of the shape, or -1 when absent. */
	int indexOf(DrawingShape shape);

	void addListener(IShapeListListener listener);
}
