// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Names a kind of shape event. Keys are compared by identity.
 */
public final class EventKey {
	private final String name;

	public EventKey(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
