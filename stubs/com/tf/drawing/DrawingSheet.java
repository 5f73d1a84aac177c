// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A sheet that holds shapes and finds them by id.
 */
public interface DrawingSheet {
	IShape findShapeById(long id);
}
