// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Key of a shape's attached data; equal by group and name.
 */
public class DataKey {
	private final String group;
	private final String name;

	public DataKey(String group, String name) {
		this.group = group;
		this.name = name;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DataKey)) return false;
		DataKey k = (DataKey) o;
		return group.equals(k.group) && name.equals(k.name);
	}

	public int hashCode() {
		return group.hashCode() * 31 + name.hashCode();
	}
}
