/*
 * A FilterBase for one sheet column that does no work: it reports 0 for empty values, ignores
 * update notices and creates no empty cells.
 */
package com.tf.cvcalc.doc;

public class PlaceholderFilter extends FilterBase {
	
	PlaceholderFilter(Sheet sheet, int columnIndex) {
		super(sheet, columnIndex);
	}

	protected final int getEmptyValue(int columnIndex, int rowIndex) {
		return 0;
	}

	public final void notifyUpdate(FilterBase source, int minRow, int maxRow, int count) {
		// nothing to do
	}

	protected final SheetCells createEmptyCell(int size) {
		return null;
	}
}
