// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Something that holds text for a shape.
 */
public interface TextHolder {
}
