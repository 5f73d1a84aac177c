/*
 * Compares arrays of cell ranges and splits a selection around hidden rows. filterHiddenRanges
 * builds a new region on the same sheet from the visible row runs of each range, and keeps the
 * original active index.
 */
package com.tf.cvcalc.doc;

public class RangeUtil {
	public static boolean equalsRanges(CellRange[] aRanges1, CellRange[] aRanges2) {
		// Two null arrays are equal; otherwise both arrays need the same length and equal ranges
		// in the same order.
		if (aRanges1 == null && aRanges2 == null) {
			return true;
		}
		if (aRanges1 == null && aRanges2 != null || aRanges1 != null && aRanges2 == null) {
			return false;
		}
		if (aRanges1.length != aRanges2.length) {
			return false;
		}
		for (int i = 0; i < aRanges1.length; i++) {
			if (!aRanges1[i].equals(aRanges2[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns a copy of the given range list that leaves out the rows
	 * the sheet reports as hidden.
	 * @param sheet the sheet the ranges belong to
	 * @param rangeList the ranges to filter
	 */
	public static SelectionRegion filterHiddenRanges(Sheet sheet, SelectionRegion rangeList) {
		SelectionRegion filteredRange = new SelectionRegion();
		filteredRange.setSheet(rangeList.getSheet());
		for (int i = 0; i < rangeList.size(); i++) {
			CellRange range = rangeList.getRange(i);
			int row1 = range.getFirstRow();
			int row2 = range.getLastRow();
			int col1 = range.getFirstColumn();
			int col2 = range.getLastColumn();
			
			int begin = Math.max(row1, sheet.findFirstRow(col1, col2, true));
			int end = Math.min(row2, sheet.findLastRowChecked(begin, col1, col2, true));
			
			boolean isHidden = false;
			// Only rows between the bounds the sheet returns are checked, and each hidden run
			// closes the visible run before it. Rows 0..9 with rows 3 and 4 hidden give 0..2 and
			// 5..9.
			for(int row = begin; row <= end; row++) {
				if(sheet.isRowHidden(row)) {
					if(!isHidden) {
						isHidden = true;
						if (row > row1) filteredRange.appendArea(row1, col1, row - 1, col2);
					}
					row1 = row;
				} else if (isHidden) {
					isHidden = false;
					row1 = row;
				}
			}
			
			if(isHidden) {
				row1++;
			}
			
			if (row1 <= row2) filteredRange.appendArea(row1, col1, row2, col2);
		}
		filteredRange.setActiveIndex(rangeList.getActiveIndex());
		return filteredRange;
		
	}
}
