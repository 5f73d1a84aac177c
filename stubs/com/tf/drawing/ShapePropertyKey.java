// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A property key for shape properties.
 */
public class ShapePropertyKey extends PropertyKey {
	public ShapePropertyKey(String group, String name) {
		super(group, name);
	}
}
