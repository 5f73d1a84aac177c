/*
 * Immutable: the percent flag, top flag and count or percentage are fixed in the constructor. For
 * example, (true, false, 10) means the lowest ten percent.
 */
package com.tf.cvcalc.doc;

/**
 * A top or bottom rule of an AutoFilter column: the given count of highest (top) or lowest values,
 * or that percent of the values.
 */
public class FilterRule {

	private final boolean percent;

	private final boolean top;

	private final int value;

	public FilterRule(boolean percent, boolean top, int value) {
		this.percent = percent;
		this.top = top;
		this.value = value;
	}

	public boolean isPercent() {
		return percent;
	}

	public boolean isTop() {
		return top;
	}

	public int getValue() {
		return value;
	}
}
