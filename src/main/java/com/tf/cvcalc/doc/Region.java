/*
 * Anything that can list its cell ranges as an array.
 */
package com.tf.cvcalc.doc;

/**
 * A list of cell ranges on one sheet.
 */
public interface Region
{
	public CellRange[] getRanges();
}
