/*
 * Holds an immutable pair of a compared value and an operator code; both are set once in the
 * constructor and never change.
 */
package com.tf.cvcalc.doc;

/**
 * One condition of an AutoFilter column: a value and the operator that compares cells with it.
 */
public class Criterion {

	private final Object value;

	private final byte operator;

	public Criterion(Object value, byte operator) {
		this.value = value;
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public byte getOperator() {
		return operator;
	}
}
