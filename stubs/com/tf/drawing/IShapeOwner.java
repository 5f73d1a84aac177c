// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * The sheet owning a shape: it hands out shape ids and hears the events of its shapes.
 */
public interface IShapeOwner extends DrawingSheet {
	long getNextSequenceValue();

	void onShapeEvent(ShapeEvent event);
}
