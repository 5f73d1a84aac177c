package com.tf.cvcalc.base.format;

/**
 * Constants shared by the sheet and formula code: the error literals and their cell codes.
 */
public interface FormulaConstants {

	/** The error literals; ERROR_CODES[5] is the text of an invalid reference. */
	String[] ERROR_CODES = { "#NULL!", "#DIV/0!", "#VALUE!", "#NAME?", "#NUM!", "#REF!", "#N/A" };

	/** The error codes as stored in a cell, in the order of ERROR_CODES. */
	byte[] ERROR_VALUES = { 0x00, 0x07, 0x0F, 0x1D, 0x24, 0x17, 0x2A };
}
