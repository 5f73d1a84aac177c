/*
 * Base of a column filter that holds the sheet and column index, both fixed at construction.
 * Empty-value lookup, update notification and empty-cell creation are left to subclasses.
 */
package com.tf.cvcalc.doc;

/**
 * A filter over one column of a sheet.
 */
public abstract class FilterBase {

	protected final Sheet sheet;

	protected final int columnIndex;

	protected FilterBase(Sheet sheet, int columnIndex) {
		this.sheet = sheet;
		this.columnIndex = columnIndex;
	}

	protected abstract int getEmptyValue(int columnIndex, int rowIndex);

	public abstract void notifyUpdate(FilterBase source, int minRow, int maxRow, int count);

	protected abstract SheetCells createEmptyCell(int size);
}
