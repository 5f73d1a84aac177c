// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Identifies a text component by owner and name; equal by both.
 */
public final class ComponentId {
	private final String owner;
	private final String name;

	public ComponentId(String owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ComponentId)) return false;
		ComponentId c = (ComponentId) o;
		return owner.equals(c.owner) && name.equals(c.name);
	}

	public int hashCode() {
		return owner.hashCode() * 31 + name.hashCode();
	}
}
