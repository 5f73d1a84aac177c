// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.EventObject;

/**
 * A change of one shape, told to the listeners registered under its key.
 */
public class ShapeEvent extends EventObject {
	private final EventKey key;

	public ShapeEvent(Object source, EventKey key) {
		super(source);
		this.key = key;
	}

	public EventKey getKey() {
		return key;
	}
}
