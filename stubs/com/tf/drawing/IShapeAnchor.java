// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Decides where a shape is placed.
 */
public interface IShapeAnchor {
	void copyFrom(IShapeAnchor copy);

	boolean isEqualTo(IShapeAnchor obj);

	Object clone();

	void markClean();
}
