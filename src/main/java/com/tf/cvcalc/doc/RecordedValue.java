/*
 * An immutable pair of a kind code and a value; only the value has a getter.
 */
package com.tf.cvcalc.doc;

/**
 * A cell value recorded by CellData from a linked sheet: its kind (a CellKind code) and value.
 */
public class RecordedValue {

	private final int type;
	private final Object value;

	public RecordedValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
