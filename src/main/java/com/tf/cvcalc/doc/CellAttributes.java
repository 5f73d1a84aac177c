/*
 * Adds searches over the inherited RangeArray of merged ranges: by cell, and by intersection with
 * one range or with a selection's ranges. It also removes matching ranges and widens a range to
 * the merge at its first cell. Each search scans every stored range in order.
 */
package com.tf.cvcalc.doc;

/**
 * The sheet's list of merged ranges.
 */
public class CellAttributes extends RangeArray
{
	public CellAttributes()
	{
		super();
	}

	/** The stored range containing the cell, or null. */
	public CellRange findRange(int row, int col)
	{
		// The first stored range that contains the cell wins.
		for (int i = 0; i < size(); i++) {
			if (getRange(i).contains(row, col)) {
				return getRange(i);
			}
		}
		return null;
	}

	/** The stored ranges intersecting the range, or null when none does. */
	public CellRange[] getOverlapping(CellRange range)
	{
		RangeArray found = new RangeArray();
		for (int i = 0; i < size(); i++) {
			if (getRange(i).intersects(range)) {
				found.appendRange(getRange(i));
			}
		}
		return found.size() == 0 ? null : found.getRanges();
	}

	/** The stored ranges intersecting any range of the list, or null when none does. */
	public CellRange[] getOverlappingIn(SelectionRegion list)
	{
		RangeArray found = new RangeArray();
		for (int i = 0; i < size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (getRange(i).intersects(list.getRange(j))) {
					found.appendRange(getRange(i));
					// Breaking keeps a stored range from being added once for each list range it
					// hits.
					break;
				}
			}
		}
		return found.size() == 0 ? null : found.getRanges();
	}

	/** Removes each stored range equal to one of the given ranges. */
	public void remove(CellRange[] ranges)
	{
		for (int i = 0; i < ranges.length; i++) {
			int index = indexOf(ranges[i]);
			if (index != -1) {
				removeRange(index);
			}
		}
	}

	public boolean overlaps(CellRange range)
	{
		return getOverlapping(range) != null;
	}

	/** The range widened to the merged range at its first cell. */
	public CellRange getMergedRange(CellRange range)
	{
		// Cloning leaves the caller's range untouched; only the merge at the first cell is
		// applied, not others the range crosses.
		CellRange result = (CellRange) range.clone();
		CellRange merged = findRange(range.getFirstRow(), range.getFirstColumn());
		if (merged != null) {
			result.include(merged);
		}
		return result;
	}
}
