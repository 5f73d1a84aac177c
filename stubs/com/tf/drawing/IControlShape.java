// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A form control shape.
 */
public interface IControlShape {
	void setLocked(boolean locked);
}
