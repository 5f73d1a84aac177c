/*
 * Checks content operations on one sheet: clearing ranges up to whole rows, whole columns and the
 * whole sheet, used-area queries, case-insensitive text search across a selection of several
 * ranges, selection change events, and a few row and column helpers. JUnit builds a new test
 * instance per test, so the book field and the sheet that sheet() creates in it are fresh every
 * time. fill stores r*10+c in each cell, so a value shows its own position.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SheetJobsTest {

    private Workbook book = new Workbook();

    private Sheet sheet() {
        book.createSheets(1);
        return book.getSheet(0);
    }

    private void fill(Sheet s, int rows, int cols) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Row 1, column 3 holds 13, for example, and row 2, column 0 holds 20.
                s.setCellDouble(r, c, r * 10 + c, (short) 0);
            }
        }
    }

    @Test
    public void clearRanges() { // C4
        Sheet s = sheet();
        fill(s, 6, 4);
        // Only the cells inside the range are cleared; their neighbours keep their values.
        s.applyRange(new CellRange(1, 1, 2, 2)); // B2:C3
        assertTrue(s.isEmptyCell(1, 1));
        assertTrue(s.isEmptyCell(2, 2));
        assertEquals(13.0, s.getCellDouble(1, 3), 0);
        assertEquals(20.0, s.getCellDouble(2, 0), 0);

        s.applyRange(new CellRange(1, 0, 2, 255)); // entire rows 2..3
        // A range over columns 0 to 255 removes the rows themselves, not only their cells.
        assertNull(s.getRow(1));
        assertNull(s.getRow(2));
        assertEquals(30.0, s.getCellDouble(3, 0), 0);

        s.getRowInfo().getOrCreateEntry(6).setValueA((short) 100); // column G widened
        s.applyRange(new CellRange(4, 0, 5, 255)); // blank end rows are trimmed
        // After the trim, the last index is row 3, the last row with cells; the widened column
        // does not keep rows 4 and 5 alive.
        assertEquals(3, s.getLastIndex());

        s.applyRange(new CellRange(0, 0, 65535, 0)); // entire column A
        assertTrue(s.isEmptyCell(0, 0));
        assertEquals(1.0, s.getCellDouble(0, 1), 0);
        // Clearing the flags at B1 also empties that cell, and C1 keeps its value.
        s.clearRangeFlags(new CellRange(0, 1, 0, 1));
        assertTrue(s.isEmptyCell(0, 1));
        assertEquals(2.0, s.getCellDouble(0, 2), 0);

        SelectionRegion all = new SelectionRegion();
        all.addRange(new CellRange(0, 0, 65535, 255));
        s.applyRanges(all);
        // After the whole sheet is cleared no rows remain, which reads as -1.
        assertEquals(-1, s.getLastIndex());

        s.setCellDouble(2, 0, 1, (short) 0);
        s.getRow(2).getFormats().setValueA((short) 600); // a row with its own height
        s.applyRanges(all);
        // A row with a height of its own keeps that height through a clear of the whole sheet.
        assertEquals(600, s.getRowHeightAt(2));
    }

    @Test
    public void usedArea() { // C5
        Sheet s = sheet();
        s.setCellDouble(4, 2, 1, (short) 0);
        s.setCellDouble(9, 7, 2, (short) 0);
        assertEquals(4, s.getFirstRow());
        assertEquals(9, s.getLastIndex());
        assertEquals(9, s.getLastUsedRow());
        assertEquals(7, s.getUsedLastColumn());
        assertEquals(9, s.getLastContentRow());
        assertEquals(2, s.getMinColumn());
        assertEquals(4, s.findFirstRow(2, 2, true));
        assertEquals(4, s.findLastRowChecked(0, 2, 2, true));
        assertTrue(s.isRangeEmpty(new CellRange(5, 0, 8, 255)));
        assertFalse(s.hasNoValues(new CellRange(9, 7, 9, 7)));
        assertEquals(7, s.findNextUsedColumn(9, 0));
        // No column is formatted, yet the search for the next formatted column returns 255.
        assertEquals(255, s.findNextFormattedColumn(9, 0));
    }

    @Test
    public void findText() { // C6
        Sheet s = sheet();
        s.setCellData(1, 1, new SharedStringCell(book, book.addNameByString("apple"), (short) 0));
        s.setCellData(7, 0, new SharedStringCell(book, book.addNameByString("apple"), (short) 0));
        s.selectCell(1, 1);
        // The search ignores case, so APPLE matches, and starting from B2 the active cell moves to
        // the next match at row 7, column 0.
        assertTrue(s.findNext(true, (byte) 0, false, true, "APPLE", 10, 10));
        assertEquals(7, s.getSelectionRange().getActiveRow());
        assertEquals(0, s.getSelectionRange().getActiveColumn());
        // A missing word gives false.
        assertFalse(s.findNext(true, (byte) 0, false, true, "pear", 10, 10));
        // A1:E5 and F10:H12, row 5 without cells: the walk leaves the first range
        s.setCellData(10, 6, new SharedStringCell(book, book.addNameByString("apple"), (short) 0));
        SelectionRegion sel = new SelectionRegion(1, 1);
        sel.setArea(0, 0, 4, 4);
        sel.addRange(new CellRange(9, 5, 11, 7));
        s.setSelectionRange(sel);
        // Starting from the active cell B2, the matches alternate between row 10 in the second
        // range and row 1 in the first, so the search wraps around the selection.
        for (int i = 0; i < 4; i++) {
            assertTrue(s.findNext(true, (byte) 0, false, true, "apple", 10, 10));
            assertEquals(i % 2 == 0 ? 10 : 1, s.getSelectionRange().getActiveRow());
        }
    }

    @Test
    public void selection() { // C7
        Sheet s = sheet();
        s.setCellDouble(3, 4, 42, (short) 0);
        final List events = new ArrayList();
        book.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e.getNewValue());
            }
        });
        s.selectCell(3, 4);
        assertEquals(42.0, s.getActiveCellData().getDoubleValue(), 0);
        assertTrue(s.isSingleSelection());
        // The change event's new value is the sheet's selection object itself.
        assertTrue(events.contains(s.getSelectionRange()));

        SelectionRegion sel = new SelectionRegion();
        sel.addRange(new CellRange(0, 0, 1, 1));
        sel.addRange(new CellRange(5, 5, 5, 5));
        s.setSelectionRange(sel);
        assertFalse(s.isSingleSelection());
        // only the active cell changes: still heard; the same selection again: nothing
        sel = new SelectionRegion(0, 0);
        sel.setArea(0, 0, 2, 2);
        s.setSelectionRange(sel);
        events.clear();
        sel = (SelectionRegion) sel.clone();
        sel.setActiveCell(1, 1);
        s.setSelectionRange(sel);
        // Moving only the active cell fires one event.
        assertEquals(1, events.size());
        s.setSelectionRange((SelectionRegion) sel.clone());
        // An equal clone of the current selection fires no event.
        assertEquals(1, events.size());
    }

    @Test
    public void minColumnCountsColumnTable() {
        Sheet s = sheet();
        s.setCellDouble(4, 2, 1, (short) 0);
        s.getRowInfo().setFlagRange(1, 1, true);
        // An entry in the column table for column 1 counts toward the minimum column, although the
        // only cell is in column 2.
        assertEquals(1, s.getMinColumn());
    }

    @Test
    public void nextVisibleColumnStopsAtLastColumn() {
        // Column 255 is the last column, so no visible column follows it.
        assertEquals(-1, sheet().nextVisibleColumn(255));
    }

    @Test
    public void movedColumnFlagsKeepOldRangeStart() {
        Sheet s = sheet();
        s.setRangeFormat(new CellRange(0, 5, 65535, 5), (short) 1);
        s.moveRangeFlags(new CellRange(0, 2, 65535, 6), new CellRange(0, 5, 65535, 9));
        // After columns 2 to 6 move to 5 to 9, column 5 still reports format index 1.
        assertEquals(1, s.getRowFormatIndexAt(5));
    }

    @Test
    public void ensureStartForGivesRunStart() {
        Sheet s = sheet();
        s.setCellDouble(2, 0, 1, (short) 0);
        s.setCellDouble(8, 0, 1, (short) 0);
        // With cells at rows 2 and 8 in column A, a selection at row 6 gives 3, the row right
        // after the cell at row 2.
        assertEquals(3, s.ensureStartFor(new SelectionRegion(6, 0)));
    }
}
