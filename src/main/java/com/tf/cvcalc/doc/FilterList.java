/*
 * Collects the stored filter ranges that overlap a selection region.
 */
package com.tf.cvcalc.doc;

/**
 * The sheet's filter ranges.
 */
public class FilterList extends RangeArray
{
	/** The stored ranges intersecting any range of the list; empty when none does. */
	public CellRange[] findRanges(SelectionRegion list)
	{
		RangeArray found = new RangeArray();
		for (int i = 0; i < size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (getRange(i).intersects(list.getRange(j))) {
					found.addRange(getRange(i));
					// The break stops at the first hit, so each stored range is added at most
					// once.
					break;
				}
			}
		}
		return found.getRanges();
	}
}
