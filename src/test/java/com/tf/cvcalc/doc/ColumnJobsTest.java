/*
 * Exercises the per-column table of a sheet, reached through getRowInfo, whose OutlineCell entries
 * each cover a column span with a width and a format value. Each test builds a fresh Workbook,
 * edits the table directly or through Sheet range formatting, and reads the result back as the
 * span list that spans() prints. The tests cover splitting, shifting, removing and clearing spans,
 * outline levels, hidden flags, and moving a cloned table to another workbook.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.PageFormat;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.view.ViewManager;

public class ColumnJobsTest {

    private static Sheet sheet() {
        Workbook wb = new Workbook();
        wb.createSheets(1);
        return wb.getSheet(0);
    }

    /**
     * Lists the entries in order as start..end separated by spaces, so an empty table gives an
     * empty string.
     */
    private static String spans(ColumnFormatTable t) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < t.size(); i++) {
            sb.append(t.getEntryAt(i).getRange().getStart()).append("..")
                    .append(t.getEntryAt(i).getRange().getEnd()).append(' ');
        }
        return sb.toString().trim();
    }

    private static ColumnFormatTable table(int[][] ranges) {
        // Each entry gets width 30 and value 0.
        ColumnFormatTable t = sheet().getRowInfo();
        for (int i = 0; i < ranges.length; i++) {
            t.insertEntry(new OutlineCell(ranges[i][0], ranges[i][1], (short) 30, (short) 0));
        }
        return t;
    }

    @Test
    public void r3ColumnTableEdits() {
        Sheet s = sheet();
        ColumnFormatTable t = s.getRowInfo();
        short def = t.getWidth();
        t.setWidthInChars(10);
        // The width is set in digit widths, so the check allows half a unit for rounding.
        assertEquals(10 * t.getDigitWidth(), t.getWidth(), 0.5);
        t.setWidth(def);
        t.setEntry(2, new OutlineCell(2, 4, (short) 100, (short) 0));
        assertEquals(100, t.getColumnWidth(3));
        assertEquals(def, t.getColumnWidth(5));
        assertEquals(50, t.getScaledWidth(3, 0.5f));
        // Inserting columns 0..1 moves the entry 2..4 two columns to the right.
        t.shiftSpan(new IndexRange(0, 1));
        assertEquals("4..6", spans(t));
        t.removeSpan(new IndexRange(0, 1));
        assertEquals("2..4", spans(t));
        // Asking for column 3 inside 2..4 splits the entry around it and returns the middle piece,
        // which keeps the width 100.
        OutlineCell one = t.getOrCreateEntry(3);
        assertEquals("2..2 3..3 4..4", spans(t));
        assertEquals(100, one.getValueA());
        // a format over columns takes the default width
        s.setRangeFormat(new CellRange(0, 10, 65535, 12), (short) 5);
        assertEquals(5, t.getColumnValue(11));
        assertEquals(def, t.getColumnWidth(11));
        // toArray hands out the same entry objects, not copies.
        assertSame(t.getEntryAt(0), t.toArray()[0]);
        // ... and keeps the widths and hidden flags of the columns that have entries
        t.setFlagRange(5, 5, true);
        // Over 3..10, entries keep their width and hidden flag while taking value 6; column 11
        // keeps value 5 and column 2 keeps value 0.
        s.setRangeFormat(new CellRange(0, 3, 65535, 10), (short) 6);
        assertEquals(100, t.getColumnWidth(4));
        assertTrue(s.isColumnHidden(5));
        assertEquals(6, t.getColumnValue(3));
        assertEquals(6, t.getColumnValue(10));
        assertEquals(5, t.getColumnValue(11));
        assertEquals(0, t.getColumnValue(2));
    }

    @Test
    public void clearingColumnFormatsKeepsWidthsAndOrder() { // R3, C4
        Sheet s = sheet();
        ColumnFormatTable t = s.getRowInfo();
        s.setRangeFormat(new CellRange(0, 3, 65535, 4), (short) 5);
        t.insertEntry(new OutlineCell(5, 7, (short) 100, (short) 5));
        s.setRangeFormat(new CellRange(0, 10, 65535, 10), (short) 5);
        // Clearing 3..5 drops the 3..4 entry, which had only the default width, and splits column
        // 5 off 5..7 with value 0 while keeping its width 100.
        s.clearRangeFlags(new CellRange(0, 3, 65535, 5));
        assertEquals("5..5 6..7 10..10", spans(t));
        // An index one past the end gives null instead of throwing.
        assertNull(t.getEntryAt(t.size()));
        assertEquals(100, t.getColumnWidth(5));
        assertEquals(5, t.getColumnValue(6));
        assertEquals(5, t.getColumnValue(10));
        assertEquals(0, t.getColumnValue(5));

        t.insertEntry(new OutlineCell(20, 29, t.getWidth(), (short) 5));
        t.setFlagRange(23, 23, true);
        // Value 0 over 22..24 removes columns 22 and 24, which carry the default width, but keeps
        // hidden column 23 as an entry of its own.
        s.setRangeFormat(new CellRange(0, 22, 65535, 24), (short) 0);
        assertEquals("5..5 6..7 10..10 20..21 23..23 25..29", spans(t));
        assertTrue(s.isColumnHidden(23));
        assertEquals(5, t.getColumnValue(25));

        t = sheet().getRowInfo();
        t.insertEntry(new OutlineCell(2, 6, (short) 100, (short) 5));
        t.insertEntry(new OutlineCell(10, 10, (short) 100, (short) 0));
        // Clearing 4..8 splits 2..6 at column 4 and keeps 4..6 for its width 100; columns 7..8
        // gain no entry.
        t.applyAttribute(Sheet.MODE_CLEAR_FORMAT, (short) 0, new IndexRange(4, 8));
        assertEquals("2..3 4..6 10..10", spans(t));
        assertNull(t.getEntryAt(t.size()));
        assertEquals(5, t.getColumnValue(3));
        assertEquals(100, t.getColumnWidth(6));
        t.applyAttribute(Sheet.MODE_CLEAR_FORMAT, (short) 0, new IndexRange(3, 4));
        // Clearing again splits at both 3 and 5, and the adjacent pieces 3..3 and 4..4 stay
        // separate entries.
        assertEquals("2..2 3..3 4..4 5..6 10..10", spans(t));
    }

    @Test
    public void r4OutlineLevelsAndCollapse() {
        Sheet s = sheet();
        ColumnFormatTable t = s.getRowInfo();
        for (int c = 2; c <= 4; c++) {
            t.getOrCreateEntry(c).setLevel((byte) 1);
        }
        t.getOrCreateEntry(3).setLevel((byte) 2);
        t.getOrCreateEntry(7).setLevel((byte) 1);
        t.getOrCreateEntry(10).setLevel((byte) 1);
        // Gathers outline spans from the table; each span prints as its level, then its first and
        // last column counted from one.
        CellFlagMap map = new CellFlagMap(s, 8, false, true);
        map.collectRanges();
        ColumnSpanList spans = map.getRanges();
        // The levels give four spans: level 1 over columns 2..4, level 2 over column 3, and level
        // 1 over column 7 and over column 10.
        assertEquals(4, spans.size());
        assertEquals(2, spans.getMaxLevel());
        // every span of the level, not just the first two
        ColumnSpan[] level1 = spans.getCellsByLevel(1);
        assertEquals(3, level1.length);
        assertEquals("{1->3,5}", level1[0].toString());
        assertEquals("{1->11,11}", level1[2].toString());
        assertEquals("{2->4,4}", spans.getCellsByLevel(2)[0].toString());
        // removing a span that is not there leaves the list alone
        spans.removeCell(new ColumnSpan(50, 60));
        assertEquals(4, spans.size());
        // ColumnSpan(8, 8) matches the span of column 7, which is numbered from one.
        spans.removeCell(new ColumnSpan(8, 8));
        assertEquals(3, spans.size());

        // The workbook is registered with the ViewManager singleton before the collapse flags are
        // updated.
        ViewManager.getInstance().setBook(s.getWorkbook());
        // Collapsing at column 3 sets the flag on the entry to its left, column 2, and not on
        // column 4.
        t.updateNeighborFlag(3, true);
        assertTrue(t.findEntry(2).isCollapsed());
        assertFalse(t.findEntry(4).isCollapsed());
        t.getOrCreateEntry(0).setLevel((byte) 1);
        t.updateNeighborFlag(0, true); // no column left of column 0
        assertEquals(0, t.getFirstIndex());
    }

    @Test
    public void unhidingPartOfHiddenColumnsKeepsTheRestHidden() {
        Sheet s = sheet();
        ColumnFormatTable t = s.getRowInfo();
        t.setFlagRange(3, 8, true);
        // Unhiding 3..5 leaves 6..8 hidden, and a hidden column scales to width 0.
        t.setFlagRange(3, 5, false);
        assertFalse(s.isColumnHidden(4));
        assertTrue(s.isColumnHidden(6));
        assertTrue(s.isColumnHidden(8));
        assertEquals(0, t.getScaledWidth(7, 1f));
        SelectionRegion cols = new SelectionRegion();
        cols.addRange(new CellRange(0, 10, 65535, 11));
        // Whole-column ranges in a selection hide their columns.
        t.setFlagRanges(cols, true);
        assertTrue(s.isColumnHidden(11));
    }

    @Test
    public void insertEntryOverrunningEntries() {
        ColumnFormatTable t = table(new int[][] {{5, 6}, {10, 12}});
        // The new entry 3..8 overlaps 5..6; the result has three entries, with 5..6 inside the
        // first span 3..6 and the remainder as 7..8.
        t.insertEntry(new OutlineCell(3, 8, (short) 40, (short) 0));
        assertEquals("3..6 7..8 10..12", spans(t));
        assertEquals(3, t.size());
        t = table(new int[][] {{5, 6}, {10, 12}});
        // Starting at an existing entry's first column leaves that entry in place and adds 7..8
        // with the new width 40.
        t.insertEntry(new OutlineCell(5, 8, (short) 40, (short) 0));
        assertEquals("5..6 7..8 10..12", spans(t));
        assertEquals(40, t.getColumnWidth(8));
    }

    @Test
    public void removeSpanShiftsByTheWholeRange() {
        ColumnFormatTable t = table(new int[][] {{2, 6}, {20, 22}});
        IndexRange range = new IndexRange(5, 9);
        // Removing 5..9 trims 2..6 to 2..4 and moves 20..22 left by the five removed columns; the
        // range passed in is not modified.
        t.removeSpan(range);
        assertEquals("2..4 15..17", spans(t));
        assertEquals(5, range.getStart());
        t = table(new int[][] {{2, 6}, {8, 12}});
        // Part of 8..12 lies in the removed columns, so 10..12 slides to 5..7.
        t.removeSpan(new IndexRange(5, 9));
        assertEquals("2..4 5..7", spans(t));
    }

    @Test
    public void shiftSpanKeepsAWidenedEntryInTheSheet() {
        ColumnFormatTable t = table(new int[][] {{2, 4}, {250, 255}});
        // Inserting inside 250..255 leaves the entry as 250..255, so the table still ends at
        // column 255.
        t.shiftSpan(new IndexRange(252, 253));
        assertEquals("2..4 250..255", spans(t));
        assertEquals(255, t.getLastIndex());
    }

    @Test
    public void clonedTableMovesToAnotherWorkbook() {
        Sheet s = sheet();
        PageFormat formats = s.getWorkbook().getPageFormat();
        CellFormat indented = (CellFormat) formats.get(0).clone();
        indented.setIndent(1);
        formats.addCellFormat(indented);
        indented = (CellFormat) indented.clone();
        indented.setIndent(2);
        // Column 1 refers to the indent-2 format through the index that addCellFormat returns.
        s.getRowInfo().getOrCreateEntry(1).setValueB((short) formats.addCellFormat(indented));
        ColumnFormatTable copy = (ColumnFormatTable) s.getRowInfo().clone();
        copy.attachContext(new Workbook());
        Workbook third = new Workbook();
        copy.attachContext(third); // moves on from the second book, not the first
        // After both moves, the clone's value for column 1 indexes a format in the third book
        // equal to the indent-2 one.
        assertEquals(indented, third.getPageFormat().get(copy.getColumnValue(1)));
    }
}
