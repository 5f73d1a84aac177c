/*
 * Maps an error code to its text by a linear search of the parallel ERROR_VALUES and ERROR_CODES
 * arrays. Each call returns a new char array, and unmatched codes take the last text.
 */
package com.tf.cvcalc.base.formula;

/**
 * Error codes of cells and their texts.
 */
public final class ErrorCode implements FormulaConstants {

	private ErrorCode() {
	}

	/**
	 * Returns the text of the error code ("#DIV/0!" for 7), or "#N/A" for an unknown code.
	 */
	public static char[] getErrorText(byte code) {
		for (int i = 0; i < ERROR_VALUES.length; i++) {
			if (ERROR_VALUES[i] == code) {
				return ERROR_CODES[i].toCharArray();
			}
		}
		return ERROR_CODES[ERROR_CODES.length - 1].toCharArray();
	}
}
