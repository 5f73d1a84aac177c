// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Hears shapes being added to or removed from a shape list.
 */
public interface IShapeListListener {
	void onShapeListChanged(ShapeListEvent event);
}
