/*
 * Sorts ranges by their top-left cell, going down each column before moving to the next column.
 */
package com.tf.cvcalc.doc;

import java.util.Comparator;

/**
 * Orders CellRanges column-major: first column, then first row, ascending.
 */
class ColumnOrderComparator implements Comparator
{
	public int compare(Object obj1, Object obj2)
	{
		CellRange cr1 = (CellRange) obj1;
		CellRange cr2 = (CellRange) obj2;
		if (cr1.getFirstColumn() != cr2.getFirstColumn())
			return cr1.getFirstColumn() > cr2.getFirstColumn() ? 1 : -1;
		if (cr1.getFirstRow() != cr2.getFirstRow())
			return cr1.getFirstRow() > cr2.getFirstRow() ? 1 : -1;
		// Ranges that start at the same cell compare equal even when their last row or column
		// differ.
		return 0;
	}
}
