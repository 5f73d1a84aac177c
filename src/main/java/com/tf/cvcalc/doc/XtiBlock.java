/*
 * Exposes a block of cells as a link table index plus first and last row and column.
 */
package com.tf.cvcalc.doc;

/**
 * A block of cells on the sheets of one link table (XTI) entry.
 */
public interface XtiBlock
{
	public short getXtiIndex();

	public int getFirstRow();

	public int getLastRow();

	public int getFirstColumn();

	public int getLastColumn();
}
