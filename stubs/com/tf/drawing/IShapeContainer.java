// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Holds shapes and finds one by id.
 */
public interface IShapeContainer {
	IShape findShapeById(long id);
}
