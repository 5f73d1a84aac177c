/*
 * Tests CellCursor moves on a fresh one-sheet workbook: the next unlocked cell for Tab-like moves
 * with wrapping, Ctrl+arrow block edges, merge areas, and scans that must end when nothing
 * qualifies. Most tests lock the whole sheet and then unlock a few cells, so only those count as
 * targets. Coordinates are zero-based (row, column). The timeouts make a scan that never ends fail
 * instead of hanging the run.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.tf.cvcalc.doc.util.RangeFormatUpdater;

public class CellCursorTest {

	private Sheet sheet;
	private CellCursor cursor;

	@Before
	public void setUp() {
		Workbook book = new Workbook();
		book.createSheets(1);
		sheet = book.getSheet(0);
		cursor = new CellCursor(sheet);
	}

	private void lock(boolean locked, CellRange range) {
		RangeFormatUpdater u = new RangeFormatUpdater(sheet);
		// locked and its negation are both passed, so one call either locks or unlocks the whole
		// range.
		u.setWrapAttributes(true, locked, true, !locked);
		u.applyRange(range);
	}

	// C8: the next cell skips locked cells and wraps at the bounds
	@Test
	public void nextCellSkipsLockedAndWraps() {
		// Locks all 65536 rows by 256 columns, the whole sheet.
		lock(true, new CellRange(0, 0, 65535, 255));
		lock(false, new CellRange(1, 1, 1, 1));
		lock(false, new CellRange(1, 3, 1, 3));
		// From (1,2), the next unlocked cell along the row is (1,3).
		assertEquals(new CellLocation(1, 3), cursor.getNextCell(1, 2));
		assertEquals(new CellLocation(1, 3), cursor.getNextSelectionCell(true, true, 1, 1));
		// (1,3) is the last target, so the move wraps back to (1,1).
		assertEquals(new CellLocation(1, 1), cursor.getNextSelectionCell(true, true, 1, 3));
	}

	// C8: the Ctrl+arrow edge stops at the end of a block of filled cells; merge area
	@Test
	public void blockEdgesAndMergeArea() {
		for (int r = 1; r <= 4; r++) {
			sheet.setCellDouble(r, 1, r, (short) 0);
		}
		// Downward from row 1 the filled block ends at row 4; upward from row 4 it ends at row 1.
		assertEquals(4, cursor.getExtentEdge(true, true, 1, 1));
		assertEquals(1, cursor.getExtentEdge(true, false, 4, 1));
		// removeCells on the view makes the range a merged area, which getMergeArea then returns
		// for any cell inside it.
		sheet.getView().removeCells(new CellRange(1, 2, 2, 3));
		assertEquals(new CellRange(1, 2, 2, 3), cursor.getMergeArea(2, 3));
	}

	// C8: Tab from a merged cell steps over its range; the merge state follows the reference cell
	@Test
	public void tabFollowsReferenceMerge() {
		lock(true, new CellRange(0, 0, 65535, 255));
		lock(false, new CellRange(12, 1, 13, 4));
		sheet.getView().removeCells(new CellRange(12, 1, 13, 2));
		// A fresh cursor at (12,1), inside the merge over rows 12..13 and columns 1..2, steps over
		// the merge to column 3.
		assertEquals(new CellLocation(12, 3), new CellCursor(sheet).getNextSelectionCell(true, true, 12, 1));
		assertEquals(new CellLocation(12, 1), cursor.getNextSelectionCell(true, true, 12, 0));
		// The repeated call on the same cursor gives the same cell, so an earlier move leaves
		// nothing that changes the result.
		assertEquals(new CellLocation(12, 1), cursor.getNextSelectionCell(true, true, 12, 0));
		assertEquals(new CellLocation(12, 1), cursor.getNextCell(12, 0));
	}

	// Fault: a reference outside a corner of the bounds scans from the bounds' first cell
	@Test(timeout = 5000)
	public void referenceOutsideCornerStartsAtFirstCell() {
		lock(true, new CellRange(0, 0, 65535, 255));
		lock(false, new CellRange(3, 3, 4, 4));
		// (0,0) lies outside the content, yet the scan still finds the unlocked (3,3).
		assertEquals(new CellLocation(3, 3), cursor.getNextCell(0, 0));
	}

	// Fault: a lap that finds nothing ends at the stop cell (reference in the first column, rows below)
	@Test(timeout = 5000)
	public void lapFindingNothingEnds() {
		lock(true, new CellRange(0, 0, 65535, 255));
		// Values at (2,2) and (5,4) set the content bounds. Writing them with the cell's current
		// format keeps those cells locked.
		sheet.setCellDouble(2, 2, 1, sheet.getFormatIndexAt(2, 2));
		sheet.setCellDouble(5, 4, 1, sheet.getFormatIndexAt(5, 4));
		// Nothing is unlocked, so getNextCell returns null and the selection move stays on its
		// start cell.
		assertNull(cursor.getNextCell(3, 2));
		assertEquals(new CellLocation(3, 3), cursor.getNextSelectionCell(true, true, 3, 3));
	}

	// Fault: the column-wise lap from the first row ends just before the reference
	@Test
	public void columnLapVisitsWholePreviousColumn() {
		lock(true, new CellRange(0, 0, 65535, 255));
		// The content spans (0,0) to (3,2), and only (2,0) is unlocked.
		sheet.setCellDouble(0, 0, 1, sheet.getFormatIndexAt(0, 0));
		sheet.setCellDouble(3, 2, 1, sheet.getFormatIndexAt(3, 2));
		lock(false, new CellRange(2, 0, 2, 0));
		// The column-wise move from (0,1) wraps back into column 0 and must reach row 2 there.
		assertEquals(new CellLocation(2, 0), cursor.getNextSelectionCell(false, true, 0, 1));
	}

	// Fault: an edge search meeting a merged range that starts in another column, with values
	// under the merge, stepped back into that range for ever
	@Test(timeout = 5000)
	public void edgeSearchPassesMergedRangeFromAnotherColumn() {
		for (int i = 1; i <= 6; i++) {
			sheet.setCellDouble(i, 2, i, (short) 0);
			sheet.setCellDouble(10, i, i, (short) 0);
		}
		// Two merges begin in a column other than the one searched: rows 2..3 over columns 1..2,
		// and rows 9..10 over columns 2..3. Each value is written again with its cell's current
		// format, so the values sit under the merges.
		sheet.getView().removeCells(new CellRange(2, 1, 3, 2));
		sheet.getView().removeCells(new CellRange(9, 2, 10, 3));
		for (int i = 2; i <= 3; i++) {
			sheet.setCellDouble(i, 2, i, sheet.getFormatIndexAt(i, 2));
			sheet.setCellDouble(10, i, i, sheet.getFormatIndexAt(10, i));
		}
		// Column 2 holds values in rows 1..6 and row 10 in columns 1..6, so every edge search must
		// cross a merge and span the whole block.
		assertEquals(1, cursor.getExtentEdge(true, false, 6, 2));
		assertEquals(6, cursor.getExtentEdge(true, true, 1, 2));
		assertEquals(1, cursor.getExtentEdge(false, false, 10, 6));
		assertEquals(6, cursor.getExtentEdge(false, true, 10, 1));
	}

	// Fault: a lap whose stop cell lies in a hidden row, or off the cells the scan visits, never
	// ended (protected sheet, nothing to move to); so did a row search when the rows reach the end
	@Test(timeout = 5000)
	public void lapsEndWhenTheStopCellIsNeverVisited() {
		lock(true, new CellRange(0, 0, 65535, 255));
		sheet.setCellDouble(2, 0, 1, sheet.getFormatIndexAt(2, 0));
		sheet.setCellDouble(6, 4, 1, sheet.getFormatIndexAt(6, 4));
		// Row 4 is hidden, so a scan never visits a stop cell there.
		sheet.setRowsHiddenRange(4, 4, true);
		assertNull(cursor.getNextCell(5, 0));
		// With no unlocked cell, every move, whether along rows or columns, forward or back, must
		// return its start cell.
		assertStays(true, true, 0, 1);
		assertStays(true, true, 9, 2);
		assertStays(true, false, 3, 6);
		assertStays(true, false, 0, 3);
		assertStays(false, true, 5, 0);
		assertStays(false, true, 2, 6);
		assertStays(false, false, 3, 0);
		// A value in the last row stretches the content to the end of the sheet, so row searches
		// must stop at row 65535.
		sheet.setCellDouble(65535, 1, 1, sheet.getFormatIndexAt(65535, 1));
		assertStays(true, true, 5, 0);
		assertStays(true, false, 5, 5);
	}

	private void assertStays(boolean isRow, boolean isForward, int row, int col) {
		// The move stays when it returns exactly its start cell.
		assertEquals(new CellLocation(row, col), cursor.getNextSelectionCell(isRow, isForward, row, col));
	}

	// Fault: a column-wise move left the column at a hidden row
	@Test(timeout = 5000)
	public void columnMovePassesHiddenRows() {
		lock(true, new CellRange(0, 0, 65535, 255));
		sheet.setCellDouble(1, 1, 1, sheet.getFormatIndexAt(1, 1));
		sheet.setCellDouble(6, 3, 1, sheet.getFormatIndexAt(6, 3));
		lock(false, new CellRange(2, 1, 2, 1));
		lock(false, new CellRange(5, 1, 5, 1));
		// Row 3, between the two unlocked cells, is hidden. The moves must pass over it and stay
		// in column 1.
		sheet.setRowsHiddenRange(3, 3, true);
		assertEquals(new CellLocation(5, 1), cursor.getNextSelectionCell(false, true, 2, 1));
		assertEquals(new CellLocation(2, 1), cursor.getNextSelectionCell(false, false, 5, 1));
	}

	// Fault: moves from some corners outside the content stopped after a cell or two, and one
	// from the left of it ran off the sheet
	@Test(timeout = 5000)
	public void movesFromOutsideCornersVisitTheWholeContent() {
		lock(true, new CellRange(0, 0, 65535, 255));
		sheet.setCellDouble(3, 3, 1, sheet.getFormatIndexAt(3, 3));
		sheet.setCellDouble(6, 5, 1, sheet.getFormatIndexAt(6, 5));
		lock(false, new CellRange(5, 3, 5, 3));
		// (9,8) is below and right of the content (3,3)..(6,5), yet the backward row move still
		// reaches (5,3).
		assertEquals(new CellLocation(5, 3), cursor.getNextSelectionCell(true, false, 9, 8));
		assertEquals(new CellLocation(5, 3), cursor.getNextSelectionCell(false, true, 0, 6));
		// Starting from column 0, left of the content, the move must stay on the sheet and end at
		// (5,3).
		assertEquals(new CellLocation(5, 3), cursor.getNextSelectionCell(false, true, 9, 0));
		assertEquals(new CellLocation(5, 3), cursor.getNextSelectionCell(false, false, 5, 0));
	}
}
