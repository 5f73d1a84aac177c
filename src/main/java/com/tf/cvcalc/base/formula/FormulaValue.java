/*
 * Wraps one error code byte, built by parse from either a code or literal text. Equality, hashing,
 * ordering and toString all use that code.
 */
package com.tf.cvcalc.base.formula;

/**
 * An error value of a cell or a formula, ordered by its error code.
 */
public final class FormulaValue implements Comparable, FormulaConstants {

	private final byte code;

	private FormulaValue(byte code) {
		this.code = code;
	}

	/** The value of an error code. */
	public static FormulaValue parse(byte code) {
		return new FormulaValue(code);
	}

	/** The value of an error literal such as "#REF!" (case-insensitive), or null for other text. */
	public static FormulaValue parse(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < ERROR_CODES.length; i++) {
			// The text is trimmed before comparing, so " #ref! " matches; the first matching
			// literal supplies the code.
			if (ERROR_CODES[i].equalsIgnoreCase(text.trim())) {
				return new FormulaValue(ERROR_VALUES[i]);
			}
		}
		return null;
	}

	/** The ordering key of this value. */
	public double getNumeric() {
		return code;
	}

	public int compareTo(Object o) {
		return Double.compare(getNumeric(), ((FormulaValue) o).getNumeric());
	}

	public boolean equals(Object obj) {
		return obj instanceof FormulaValue && ((FormulaValue) obj).code == code;
	}

	public int hashCode() {
		return code;
	}

	/**
	 * A code absent from ERROR_VALUES still prints, using the fallback text that ErrorCode
	 * returns.
	 */
	public String toString() {
		return new String(ErrorCode.getErrorText(code));
	}
}
