/*
 * Drives cell formatting on a one-sheet workbook made fresh for each test. RangeFormatUpdater
 * collects attribute changes and applies them to ranges, while the RangeFormatter from getView
 * merges and unmerges areas. CellRangeFormat reports what a selection's cells share, and
 * BorderCalculator finds outline spans. Results are read back through Sheet format lookups, with
 * row 65535 and column 255 used as the sheet's last row and column.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.doc.util.CellRangeFormat;
import com.tf.cvcalc.doc.util.RangeFormatUpdater;

public class FormatJobsTest {

	private Workbook book;
	private Sheet sheet;

	/**
	 * A new workbook for each test keeps format tables from carrying over between tests.
	 */
	@Before
	public void setUp() {
		book = new Workbook();
		book.createSheets(1);
		sheet = book.getSheet(0);
	}

	/**
	 * Turns on the left, right, bottom and inner-vertical groups as the flags say, each with the
	 * values 1 and 1. The second group stays off, and so do the trailing groups;
	 * applyFormatChangesToRanges shows that the second group is the top border.
	 */
	private RangeFormatUpdater borders(boolean l, boolean r, boolean b, boolean innerV) {
		RangeFormatUpdater u = new RangeFormatUpdater(sheet);
		u.setBorderAttributes(l, (byte) 1, (byte) 1, false, (byte) 0, (byte) 0, r, (byte) 1, (byte) 1,
				b, (byte) 1, (byte) 1, innerV, (byte) 1, (byte) 1, false, (byte) 0, (byte) 0,
				false, (byte) 0, (byte) 0, false, (byte) 0);
		return u;
	}

	private CellFormat at(int r, int c) {
		return sheet.getCellFormatAt(r, c);
	}

	// F1: merge B2:C3 with values in B2 and C3, then unmerge
	@Test
	public void mergeAndUnmerge() {
		sheet.setCellDouble(1, 1, 5, (short) 0);
		sheet.setCellDouble(2, 2, 7, (short) 0);
		CellRange b2c3 = new CellRange(1, 1, 2, 2);
		RangeFormatter view = sheet.getView();
		assertTrue(view.hasAnyOverlap(new CellRange[] { b2c3 }));
		// removeCells merges B2:C3: B2 keeps its 5, and C3 is emptied and reports the whole area
		// as its range.
		view.removeCells(b2c3);
		assertEquals(5, sheet.getCellDouble(1, 1), 0);
		assertTrue(sheet.isEmptyCell(2, 2));
		assertEquals(b2c3, sheet.getRangeAt(2, 2));
		// A range that touches the merged area only at C3 still counts as merged overlap.
		assertTrue(view.hasMergedOverlap(new CellRange[] { new CellRange(2, 2, 5, 5) }));
		// Clearing the format of one cell in the area unmerges all of it, B2 included.
		view.clearFormat(new CellRange(2, 2, 2, 2));
		assertEquals(new CellRange(2, 2, 2, 2), sheet.getRangeAt(2, 2));
		assertFalse(at(1, 1).isMerged());
	}

	// F1: two areas merged at once with a caller's updater, a cell resolved to its area, areas dropped
	@Test
	public void mergeAreasAndRemoveThem() {
		SelectionRegion areas = new SelectionRegion();
		areas.addRange(new CellRange(1, 1, 2, 2));
		areas.addRange(new CellRange(5, 1, 5, 3));
		RangeFormatUpdater merge = new RangeFormatUpdater(sheet);
		// The two true flags in the middle request merging, and every other flag is false.
		merge.setNumericAttributes(false, 0, false, (byte) 0, false, 0, true, true, false, false, false, false);
		sheet.getView().formatRange(areas, merge);
		// resolveRange fills the given range with the merged area that holds D6.
		assertEquals(new CellRange(5, 1, 5, 3), sheet.resolveRange(new CellRange(0, 0, 0, 0), 5, 3));
		assertTrue(at(2, 2).isMerged());
		// removeBorders on the areas unmerges them, so D6 resolves to itself.
		sheet.getView().removeBorders(areas);
		assertEquals(new CellRange(5, 3, 5, 3), sheet.resolveRange(new CellRange(0, 0, 0, 0), 5, 3));
	}

	// F1 fault: the first non-blank cell's format is marked merged too
	@Test
	public void mergeWithDefaultUpdater() {
		sheet.setCellDouble(1, 1, 5, (short) 0);
		SelectionRegion area = new SelectionRegion();
		area.addRange(new CellRange(1, 1, 2, 2));
		// Without an updater, formatRange merges the area.
		sheet.getView().formatRange(area);
		assertEquals(new CellRange(1, 1, 2, 2), sheet.getRangeAt(2, 2));
	}

	// F1 fault: the kept value is the first non-blank cell's, not the top-left's
	@Test
	public void mergeKeepsFirstValueFound() {
		sheet.setCellDouble(2, 2, 7, (short) 0);
		// Only C3 holds a value, and after the merge that value sits in B2.
		sheet.getView().removeCells(new CellRange(1, 1, 2, 2));
		assertEquals(7, sheet.getCellDouble(1, 1), 0);
	}

	// F1 fault: the right edge is mixed when only the last cell has a right border; the alignment
	// pair (horizontal, indent) of the first cell spreads over the area
	@Test
	public void mergeComparesWholeRightEdgeAndCopiesAlignment() {
		// C3 gets right and bottom borders, and B2 gets horizontal alignment 2 and indent 1.
		borders(false, true, true, false).applyRange(new CellRange(2, 2, 2, 2));
		RangeFormatUpdater align = new RangeFormatUpdater(sheet);
		align.setNumericAttributes(true, 2, true, (byte) 1, false, 0, false, false, false, false, false, false);
		align.applyRange(new CellRange(1, 1, 1, 1));
		sheet.getView().removeCells(new CellRange(1, 1, 2, 2));
		// Both edges of the area now carry style 56 in cells that had no border before.
		assertEquals(56, at(1, 2).getRightBorderStyle());
		assertEquals(56, at(2, 1).getBottomBorderStyle());
		assertEquals(2, at(2, 2).getHorizontalAlignment());
		assertEquals(1, at(2, 2).getIndent());
	}

	// F2: bold plus a thin bottom border on B2:D4; then bold on entire column C
	@Test
	public void applyFormatChangesToRanges() {
		RangeFormatUpdater top = new RangeFormatUpdater(sheet);
		top.setBorderAttributes(false, (byte) 0, (byte) 0, true, (byte) 1, (byte) 1, false, (byte) 0, (byte) 0,
				false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
				false, (byte) 0, (byte) 0, false, (byte) 0);
		// Puts a top border on B5, just below the range formatted next.
		top.applyRange(new CellRange(4, 1, 4, 1));
		assertEquals(1, at(4, 1).getTopBorderFlags());
		int formats = book.getPageFormat().size();

		RangeFormatUpdater u = borders(false, false, true, false);
		u.setFontAttributes(false, (byte) 0, false, null, false, 0, true, FontFormat.BOLD, false, false,
				false, false, false, false, false, false, false);
		// Bold applies to every cell of B2:D4, but the bottom border applies only to row 4; cells
		// with the same combination share one format index.
		u.applyRange(new CellRange(1, 1, 3, 3));
		short bold = sheet.getFormatIndexAt(1, 1);
		assertEquals(bold, sheet.getFormatIndexAt(2, 3));
		assertTrue(book.getFormatSettings().get(at(1, 1).getFontIndex()).isBold());
		assertEquals(0, at(1, 1).getBottomBorderFlags());
		assertEquals(1, at(3, 2).getBottomBorderFlags());
		assertEquals(0, sheet.getFormatIndexAt(1, 4));
		// The bottom border on row 4 resets B5's top border below it.
		assertEquals(0, at(4, 1).getTopBorderFlags());
		assertEquals(formats + 3, book.getPageFormat().size());

		RangeFormatUpdater col = new RangeFormatUpdater(sheet);
		col.setFontAttributes(false, (byte) 0, false, null, false, 0, true, FontFormat.BOLD, false, false,
				false, false, false, false, false, false, false);
		// Rows 0..65535 cover all of column C, so the column format of C itself becomes bold.
		col.applyRange(new CellRange(0, 2, 65535, 2));
		assertTrue(book.getFormatSettings().get(sheet.getColumnFormat(2).getFontIndex()).isBold());
		assertFalse(book.getFormatSettings().get(sheet.getColumnFormat(3).getFontIndex()).isBold());
	}

	// F2 faults: C65536 alone is formatted by itself; B3:B65536 keeps the cells above it and
	// formats its own entries
	@Test
	public void rangeToLastRow() {
		sheet.setCellDouble(0, 1, 5, (short) 0);
		sheet.setCellDouble(4, 1, 6, (short) 0);
		RangeFormatUpdater u = borders(false, false, true, false);
		u.setFontAttributes(false, (byte) 0, false, null, false, 0, true, FontFormat.BOLD, false, false,
				false, false, false, false, false, false, false);
		// A single cell in the last row is formatted on its own, without formatting the rest of
		// column C or creating rows such as 999.
		u.applyRange(new CellRange(65535, 2, 65535, 2));
		assertTrue(sheet.getFontFormat(at(65535, 2)).isBold());
		assertEquals(1, at(65535, 2).getBottomBorderFlags());
		assertFalse(sheet.getFontFormat(at(999, 2)).isBold());
		assertNull(sheet.getRow(999));
		// A range from row 3 to the last row leaves B1 and B2 as they were and formats B5's
		// existing cell.
		u.applyRange(new CellRange(2, 1, 65535, 1));
		assertEquals(5, sheet.getCellDouble(0, 1), 0);
		assertFalse(sheet.getFontFormat(at(1, 1)).isBold());
		assertTrue(sheet.getFontFormat(at(4, 1)).isBold());
	}

	// F2 faults: locked/hidden and wrap/shrink reach their own attributes; the selection is applied
	@Test
	public void protectionAndWrapAreNotSwapped() {
		RangeFormatUpdater u = new RangeFormatUpdater(sheet);
		u.setWrapAttributes(true, true, true, false);
		u.setNumericAttributes(false, 0, false, (byte) 0, false, 0, false, false, true, true, true, false);
		// The selection is B2, and applyToAll formats it.
		sheet.setSelectionRange(new SelectionRegion(1, 1));
		u.applyToAll();
		assertTrue(at(1, 1).isLocked());
		assertTrue(at(1, 1).isWrapText());
		assertFalse(at(1, 1).isShrinkToFit());
		assertFalse(at(1, 1).isHidden());
	}

	// F2 faults: the shared empty cell is never restyled; a missing neighbour column is created
	@Test
	public void edgesLeaveSharedEmptyCellAlone() {
		sheet.setCellDouble(2, 0, 1, (short) 0);
		// The bottom border on B2:D2 reaches B3's top, while the shared EMPTY_CELL keeps format
		// index 0.
		borders(false, false, true, false).applyRange(new CellRange(1, 1, 1, 3));
		assertEquals(0, SheetCells.EMPTY_CELL.getFormatIndex());
		assertEquals(56, at(2, 1).getTopBorderStyle());
		// A left border over column E reaches the column format of D as a right border.
		borders(true, false, false, false).applyRange(new CellRange(0, 4, 65535, 4));
		assertEquals(56, sheet.getColumnFormat(3).getRightBorderStyle());
	}

	// F3: same font, solid fills of different colours: the fill group reads what the updater set
	@Test
	public void commonFormatOfSelection() {
		for (int c = 1; c <= 2; c++) {
			RangeFormatUpdater fill = new RangeFormatUpdater(sheet);
			// B2 and C2 get the same first and last settings but different second values, 10 and
			// 11.
			fill.setSwapAttributes(true, (byte) 0, true, (byte) (9 + c), true, (byte) 1);
			fill.applyRange(new CellRange(1, c, 1, c));
		}
		CellRangeFormat common = new CellRangeFormat(book);
		common.setRange(new CellRange(1, 1, 1, 2));
		// A reading of -1 marks a value that differs between the cells, as the top reading does
		// here; the other readings are shared.
		assertTrue(common.hasCommonFonts());
		assertEquals(1, common.getCommonBorderStyle());
		assertEquals(-1, common.getCommonBorderTop());
		assertEquals(0, common.getCommonBorderBottom());
	}

	// F3 faults: right edge reset, column 255, several ranges
	@Test
	public void commonFormatEdgesAndRanges() {
		borders(false, false, false, true).applyRange(new CellRange(1, 3, 1, 5));
		CellRangeFormat common = new CellRangeFormat(book);
		// Inner vertical borders over D2:F2 show as right edge style 1.
		common.setRange(new CellRange(1, 3, 1, 5));
		assertEquals(1, common.getRightEdgeStyle());
		// A range with no borders resets the right edge to 0 instead of keeping the last result.
		common.setRange(new CellRange(4, 1, 5, 1));
		assertEquals(0, common.getRightEdgeStyle());

		SelectionRegion list = new SelectionRegion();
		list.addRange(new CellRange(1, 1, 2, 1));
		list.addRange(new CellRange(1, 3, 1, 5));
		// Over several ranges the right edge still reads 1, the style of D2:F2.
		common.setRanges(list);
		assertEquals(1, common.getRightEdgeStyle());

		sheet.setCellDouble(3, 0, 1, (short) 0);
		RangeFormatUpdater fill = new RangeFormatUpdater(sheet);
		fill.setSwapAttributes(true, (byte) 10, true, (byte) 0, true, (byte) 1);
		// Only IV4 gets a fill while A4 holds a plain value, so the row's pattern differs and
		// reads -1.
		fill.applyRange(new CellRange(3, 255, 3, 255));
		common.setRange(new CellRange(3, 0, 3, 255));
		assertEquals(-1, common.getCommonPattern());
	}

	// F3 faults: a whole-column selection compares a formatted row's cells in other columns, and
	// skips its value cells
	@Test
	public void columnSelectionKeepsToItsColumns() {
		RangeFormatUpdater bold = new RangeFormatUpdater(sheet);
		bold.setFontAttributes(false, (byte) 0, false, null, false, 0, true, FontFormat.BOLD, false, false,
				false, false, false, false, false, false, false);
		// Row 2 is bold across all 256 columns, and A2 also gets a fill.
		bold.applyRange(new CellRange(1, 0, 1, 255));
		RangeFormatUpdater fill = new RangeFormatUpdater(sheet);
		fill.setSwapAttributes(true, (byte) 10, true, (byte) 0, true, (byte) 1);
		fill.applyRange(new CellRange(1, 0, 1, 0));
		borders(true, true, false, false).applyRange(new CellRange(0, 2, 65535, 2));
		CellRangeFormat common = new CellRangeFormat(book);
		// Over column C the fill in A2 is not compared, so the pattern is 0; both side borders
		// read 1 while the right edge reads 0.
		common.setRange(new CellRange(0, 2, 65535, 2));
		assertEquals(0, common.getCommonPattern());
		assertEquals(1, common.getWestStyle());
		assertEquals(1, common.getEastStyle());
		assertEquals(0, common.getRightEdgeStyle());
		// a value cell with its own fill in that row is compared too
		sheet.setCellDouble(1, 4, 5, (short) 0);
		fill.applyRange(new CellRange(1, 4, 1, 4));
		// A fill on the value cell E2 inside column E makes the pattern differ.
		common.setRange(new CellRange(0, 4, 65535, 4));
		assertEquals(-1, common.getCommonPattern());
	}

	// Fault: a span containing an earlier one replaces it (column levels 1,1,2,2,1,1 on D..I)
	@Test
	public void borderSpansMergeByContainment() {
		byte[] levels = { 1, 1, 2, 2, 1, 1 };
		for (int c = 3; c <= 8; c++) {
			OutlineCell e = sheet.getRowInfo().getOrCreateEntry(c);
			e.setLevel(levels[c - 3]);
			e.setCollapsed(c < 5);
		}
		// Columns D..E are collapsed; the result keeps the requested D1:E1 and adds H1:I1, the
		// level-1 columns past the level-2 run.
		SelectionRegion free = new BorderCalculator(sheet).getUpperBorderRanges(sheet, new CellRange(0, 3, 0, 4));
		assertEquals(2, free.size());
		assertEquals(new CellRange(0, 3, 0, 4), free.getRange(0));
		assertEquals(new CellRange(0, 7, 0, 8), free.getRange(1));
	}

	// F4: one step up and one step down from the default 10 pt
	@Test
	public void fontSizeSteps() {
		// Step -1 formats A2 and step 1 formats C2, one cell each.
		for (int step = -1; step <= 1; step += 2) {
			RangeFormatUpdater u = new RangeFormatUpdater(sheet);
			u.setFontSizeStep((byte) step);
			u.applyRange(new CellRange(1, step + 1, 1, step + 1));
		}
		assertEquals(9f, sheet.getFontFormat(at(1, 0)).getFontSize(), 0);
		assertEquals(11f, sheet.getFontFormat(at(1, 2)).getFontSize(), 0);
	}
}
