// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A drawn shape placed by an anchor.
 */
public interface Shape {
	IShapeAnchor getAnchor();
}
