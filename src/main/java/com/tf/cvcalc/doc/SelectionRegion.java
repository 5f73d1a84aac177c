/*
 * Keeps a list of cell ranges inherited from CellRegion, plus an active range index, an active
 * cell and a change state. The active range is looked up by index in the inherited list, so
 * getActiveRange and getFirstRow only work while activeIndex points inside that list. moveTo keeps
 * the three values consistent: it replaces the ranges with the sheet's range at a cell and resets
 * the index to 0. setActiveIndex and setActiveCell change the values one at a time, with no
 * checks.
 */
package com.tf.cvcalc.doc;

/**
 * The sheet's selection: ranges on one sheet, the index of the active range and the active cell.
 * Also used as a plain range list.
 */
public class SelectionRegion extends CellRegion
{
	/**
	 * Index into the inherited range list. It is 0 until set and is never checked against size().
	 */
	private int activeIndex;
	private int activeRow;
	private int activeColumn;
	/**
	 * Written by setChangeState and carried over by clone, but left out of equals.
	 */
	private int changeState;

	public SelectionRegion()
	{
		super();
	}

	/** One single-cell range with the active cell on it. */
	public SelectionRegion(int row, int col)
	{
		super();
		// The active cell is set to the same cell, and activeIndex is already 0, so a new
		// selection points at its only range.
		setCell(row, col);
		setActiveCell(row, col);
	}

	/** A copy of the ranges, so callers may change the array. */
	public CellRange[] toArray()
	{
		// Only the array is new: the copy holds the same CellRange objects, so changing a range
		// through it changes the selection.
		CellRange[] ranges = getRanges();
		CellRange[] copy = new CellRange[ranges.length];
		System.arraycopy(ranges, 0, copy, 0, ranges.length);
		return copy;
	}

	public void addRanges(CellRange[] ranges)
	{
		for (int i = 0; i < ranges.length; i++) {
			addRange(ranges[i]);
		}
	}

	public int getActiveIndex()
	{
		return activeIndex;
	}

	public void setActiveIndex(int index)
	{
		activeIndex = index;
	}

	public CellRange getActiveRange()
	{
		return getRange(activeIndex);
	}

	public int getActiveRow()
	{
		return activeRow;
	}

	public int getActiveColumn()
	{
		return activeColumn;
	}

	public void setActiveCell(int row, int col)
	{
		activeRow = row;
		activeColumn = col;
	}

	public boolean isSingleRange()
	{
		return size() == 1;
	}

	public boolean isSingleCell()
	{
		// size() is checked first, so getRange(0) is never called on an empty selection.
		return size() == 1 && getRange(0).isSingleCell();
	}

	/** The first row of the active range. */
	public int getFirstRow()
	{
		return getActiveRange().getFirstRow();
	}

	/** The selection becomes the range at the cell (its merged range), active at that cell. */
	public void moveTo(Sheet sheet, int row, int col)
	{
		CellRange range = sheet.getRangeAt(row, col);
		// The whole range from the sheet, such as a merged area, becomes the only range. The
		// active cell stays at (row, col), which may lie inside that range rather than at its
		// corner.
		setArea(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(),
				range.getLastColumn());
		activeIndex = 0;
		setActiveCell(row, col);
	}

	public void setChangeState(int state)
	{
		changeState = state;
	}

	/** Another active range or active cell makes another selection. */
	public boolean equals(Object o)
	{
		// The instanceof test guards the casts that follow. changeState is not compared.
		return super.equals(o) && o instanceof SelectionRegion && ((SelectionRegion) o).activeIndex == activeIndex
				&& ((SelectionRegion) o).activeRow == activeRow && ((SelectionRegion) o).activeColumn == activeColumn;
	}

	public Object clone()
	{
		SelectionRegion copy = new SelectionRegion();
		// exportTo fills in the ranges. The sheet and the four fields are copied by hand, so any
		// new field must be added here as well.
		exportTo(copy);
		copy.setSheet(getSheet());
		copy.activeIndex = activeIndex;
		copy.activeRow = activeRow;
		copy.activeColumn = activeColumn;
		copy.changeState = changeState;
		return copy;
	}
}
