/*
 * Joins ListItem and Cloneable, forcing every subclass to implement a public clone.
 */
package com.tf.cvcalc.base.util;

/**
 * A list item that can be copied; every subclass supplies its own public clone().
 */
public abstract class CloneableObject implements ListItem, Cloneable {

	public abstract Object clone();
}
