// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Key of a shape property; equal by group and name. Carries the value read when the property is unset.
 */
public class PropertyKey {
	private final String group;
	private final String name;
	private final Object defaultValue;

	public PropertyKey(String group, String name) {
		this(group, name, null);
	}

	public PropertyKey(String group, String name, Object defaultValue) {
		this.group = group;
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean equals(Object o) {
		if (!(o instanceof PropertyKey)) return false;
		PropertyKey k = (PropertyKey) o;
		return group.equals(k.group) && name.equals(k.name);
	}

	public int hashCode() {
		return group.hashCode() * 31 + name.hashCode();
	}
}
