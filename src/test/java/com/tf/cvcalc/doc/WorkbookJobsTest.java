/*
 * Exercises Workbook through JUnit tests, each building its own workbook, so no state carries from
 * one test to the next. Every test sets state through the public Workbook and Sheet calls and then
 * reads it back. The areas covered are sheet creation and naming, how inserting sheets shifts
 * stored sheet spans, the active sheet and its change event, and hidden sheets set through split
 * mode. The rest check the stream, string, link and name tables, widening an edit to a merged
 * block, document properties, cell counting and finding shapes by id across sheets and groups.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;

public class WorkbookJobsTest {

    /**
     * Builds a workbook and asks it for the given number of sheets; w8 calls new Workbook()
     * without createSheets, so tests that need sheets go through this helper.
     */
    private static Workbook book(int sheets) {
        Workbook wb = new Workbook();
        wb.createSheets(sheets);
        return wb;
    }

    @Test
    public void w1CreateSheetsAndWriteCells() {
        Workbook wb = book(3);
        // Three sheets get the default names Sheet1 to Sheet3 and each points back to its
        // workbook; an index one past the last sheet gives null rather than throwing.
        assertEquals(3, wb.getSheetCount());
        assertArrayEquals(new String[] {"Sheet1", "Sheet2", "Sheet3"}, wb.getSheetNames());
        assertSame(wb, wb.getSheet(2).getWorkbook());
        assertNull(wb.getSheet(3));
        // the README's start path: a number and a shared string read back as text
        Sheet s = wb.getSheet(0);
        // Column 0 gets a double written directly, while column 3 gets a SharedStringCell holding
        // the index that addNameByString returned, so both cells must render to plain text.
        s.setCellDouble(0, 0, 3.5, (short) 0);
        s.setCellData(0, 3, new SharedStringCell(wb, wb.addNameByString("hello"), (short) 0));
        assertEquals("3.5", s.getPlainCellText(0, 0));
        assertEquals("hello", s.getPlainCellText(0, 3));
    }

    @Test
    public void w2InsertSheetAndFindByName() {
        Workbook wb = book(3);
        // addRange(1, 2) records a span over sheets 1 to 2 and returns its index in the name
        // table; the span is read again after the insert.
        int link = wb.addRange(1, 2);
        // Inserting at 1 pushes the old sheets 1 and 2 to 2 and 3, and the new sheet gets the next
        // unused default name, Sheet4, not Sheet2.
        wb.insertSheet(1);
        assertEquals(4, wb.getSheetCount());
        assertEquals("Sheet4", wb.getSheet(1).getSheetName());
        // The lookup ignores case: "sheet3" finds Sheet3, now at index 3, and an unknown name
        // gives -1.
        assertEquals(3, wb.findSheetIndex("sheet3"));
        assertEquals(-1, wb.findSheetIndex("Other"));
        // the name table's sheet bounds shift with the sheets
        assertEquals(2, wb.getRangeStart(link));
        assertEquals(3, wb.getRangeEnd(link));
        // Inserting "Data" at 0 moves Sheet4 from 1 to 2, and that sheet's selection must then
        // report sheet 2, so each sheet's own index follows its position.
        wb.insertSheetNamed(0, "Data");
        assertEquals(0, wb.findSheetIndex("DATA"));
        assertEquals(2, wb.findSheetIndex("Sheet4"));
        assertEquals(2, wb.getSheet(2).getSelectionRange().getSheet());
    }

    @Test
    public void w3ActiveSheetAndVisibility() {
        Workbook wb = book(3);
        // Collects every event the workbook fires; declared final so the anonymous listener can
        // reach it.
        final List events = new ArrayList();
        wb.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e);
            }
        });
        // Moving from the default active sheet 0 to sheet 2 must fire "activeSheet" with the Sheet
        // objects themselves as old and new values, not their indexes.
        wb.setActiveSheetIndex(2);
        PropertyChangeEvent e = (PropertyChangeEvent) events.get(0);
        assertEquals("activeSheet", e.getPropertyName());
        assertSame(wb.getSheet(0), e.getOldValue());
        assertSame(wb.getSheet(2), e.getNewValue());

        assertFalse(wb.hasHiddenSheet());
        // Split mode 32 on sheet 1 makes it hidden, so 2 of 3 sheets are visible, and puts it
        // among the chart sheet names. Moving forward from 1 gives 2, and moving back from 2 skips
        // 1 and gives 0.
        wb.getSheet(1).setSplitMode((byte) 32);
        assertTrue(wb.isHiddenSheet(1));
        assertTrue(wb.hasHiddenSheet());
        assertEquals(2, wb.countVisibleSheets());
        assertArrayEquals(new String[] {"Sheet1", "Sheet3"}, wb.getVisibleSheetNames());
        assertArrayEquals(new String[] {"Sheet2"}, wb.getChartSheetNames());
        assertEquals(2, wb.getNextVisibleSheet(1));
        assertEquals(0, wb.getPreviousVisibleSheetFrom(2));
        // With 48, sheet 1 still counts as hidden but is no longer listed as a chart sheet.
        wb.getSheet(1).setSplitMode((byte) 48);
        assertTrue(wb.isHiddenSheet(1));
        assertEquals(0, wb.getChartSheetNames().length);
    }

    @Test
    public void w4DefinedNames() {
        Workbook wb = book(1);
        byte[] bytes = {1, 2, 3};
        // The first stream gets index 0, which the call returns. findStream and
        // findStreamIgnoreCase ignore case, but getStreamData matches the exact name only and
        // returns the very array passed in.
        assertEquals(0, wb.addStreamFromBytes("Print_Area", bytes, 0, (short) 0, false));
        assertEquals(0, wb.findStream("print_area"));
        assertEquals(-1, wb.findStream("Other"));
        assertSame(wb.getStream(0), wb.findStreamIgnoreCase("PRINT_AREA"));
        assertSame(bytes, wb.getStreamData("Print_Area"));
        assertNull(wb.getStreamData("print_area"));
        // findStreamName compares array contents: a new array with equal bytes finds the name, and
        // a shorter one gives null.
        assertEquals("Print_Area", wb.findStreamName(new byte[] {1, 2, 3}));
        assertNull(wb.findStreamName(new byte[] {1, 2}));
        // addStreams appends a list of FilterName objects after the existing entry, so the new one
        // sits at index 1.
        ArrayList more = new ArrayList();
        more.add(new FilterName(wb, "_FilterDatabase", new byte[] {9}, 0, (short) 1, false));
        wb.addStreams(more);
        assertEquals(2, wb.getStreamCount());
        assertEquals("_FilterDatabase", wb.getStreams()[1].getName());
    }

    @Test
    public void w5SharedStrings() {
        Workbook wb = book(1);
        // Plain and formatted strings share one table and are read back by the index each add
        // returns. The run array of a formatted string comes back as the same instance, and index
        // -1 reads as "" instead of failing.
        int x = wb.addNameByString("x");
        TextRun[] runs = {new TextRun(0, (short) 1)};
        int y = wb.addNameEntry(new FormattedString("y", runs));
        assertEquals("x", wb.getNameAt(x));
        assertEquals("y", wb.getNameAt(y));
        assertSame(runs, wb.getNameParts(y));
        assertEquals("", wb.getNameAt(-1));
    }

    @Test
    public void w6LinkAndNameTables() {
        Workbook wb = book(3);
        // ext covers sheets 0 to 1 of the workbook named "Book2", and self covers sheet 2 of this
        // workbook.
        int ext = wb.addName(0, 1, "Book2");
        int self = wb.addRange(2, 2);
        assertEquals(0, wb.getRangeStart(ext));
        assertEquals(1, wb.getRangeEnd(ext));
        // The name table entry for ext is a LinkEntry whose link index points into the string
        // table at a CellData holding "Book2". Sheet names added to that CellData, and targets
        // added to its getStyle() list, are what getLinkName, getLinkNames and getLinkTarget read.
        CellData data = (CellData) wb.getStringTable().get(((LinkEntry) wb.getNameTable().get(ext)).getLinkIndex());
        assertEquals("Book2", data.getText());
        data.addName("Sheet1");
        assertEquals("Sheet1", wb.getLinkName(ext, 0));
        assertArrayEquals(new String[] {"Sheet1"}, wb.getLinkNames(ext));
        NamedBlob target = new NamedBlob("Sheet1", null, (short) 0);
        data.getStyle().add(target);
        assertSame(target, wb.getLinkTarget(ext, 0));

        wb.addStreamFromBytes("N", new byte[] {1}, 0, (short) 0, false);
        // getStreamAt finds the new stream through the entry for this workbook, but not through
        // the entry for the other workbook.
        assertSame(wb.getStream(0), wb.getStreamAt(self, 0));
        assertNull(wb.getStreamAt(ext, 0));

        RangeList links = wb.getNameTable();
        // shiftAfterRemove(0) shifts as if sheet 0 were removed: ext's end drops from 1 to 0 and
        // self's start from 2 to 1. moveRange(1, 0) then sends index 1 to 0, so self starts at 0.
        links.shiftAfterRemove(0);
        assertEquals(0, wb.getRangeEnd(ext));
        assertEquals(1, wb.getRangeStart(self));
        links.moveRange(1, 0);
        assertEquals(0, wb.getRangeStart(self));
        wb.insertSheet(0); // the other workbook's sheet indexes stay
        assertEquals(1, wb.getRangeEnd(ext));
        assertEquals(1, wb.getRangeStart(self));
    }

    @Test
    public void w7ApplyEditWidensToMergedRange() {
        Workbook wb = book(3);
        Sheet s = wb.getSheet(2);
        // A cell format with the merged flag is added to the page format table. Its index is
        // stamped on rows 1 to 2, columns 1 to 3 of sheet 2, and the same block is registered in
        // the sheet's range list.
        CellFormat merged = new CellFormat();
        merged.setMerged(true);
        short idx = (short) wb.getPageFormat().addCellFormat(merged);
        for (int r = 1; r <= 2; r++) {
            for (int c = 1; c <= 3; c++) {
                s.setCellFormatIndex(r, c, idx);
            }
        }
        s.getRangeList().addRange(new CellRange(1, 1, 2, 3));
        // An edit of one cell of sheet 2 inside that block makes sheet 2 active and widens the
        // selection to the whole block 1,1 to 2,3, with the active cell moved to its top-left
        // corner 1,1.
        wb.applyEdit(new CellRegion(2, 2, 2));
        assertEquals(2, wb.getActiveSheetIndex());
        SelectionRegion sel = s.getSelectionRange();
        assertEquals(new CellRange(1, 1, 2, 3), sel.getActiveRange());
        assertEquals(1, sel.getActiveRow());
        assertEquals(1, sel.getActiveColumn());
        // a range of several plain cells is kept whole
        wb.applyEdit(new CellRegion(2, new CellRange[] {new CellRange(5, 5, 6, 7)}));
        assertEquals(new CellRange(5, 5, 6, 7), sel.getActiveRange());
    }

    @Test
    public void w8DocumentProperties() {
        // Built without createSheets. After resetDocument, the property set must report the same
        // application name as the document info, along with a save time.
        Workbook wb = new Workbook();
        wb.resetDocument();
        assertEquals(wb.getDocInfoValue().getAppName(), wb.getPropertySet().getApplicationName());
        assertNotNull(wb.getPropertySet().getApplicationName());
        assertNotNull(wb.getPropertySet().getLastSaveTime());
        assertNotNull(wb.getSummaryInfo());
        // getCompatibilityInfo hands back one kept object rather than a new one per call.
        assertSame(wb.getCompatibilityInfo(), wb.getCompatibilityInfo());
        // every table exists after construction, the number formats included
        assertNotNull(wb.getNumberFormat());
    }

    @Test
    public void w9CountsCellsWithValues() {
        Workbook wb = book(2);
        wb.getSheet(0).setCellDouble(0, 0, 1, (short) 0);
        wb.getSheet(0).setCellDouble(5, 2, 2, (short) 0);
        wb.getSheet(1).setCellBoolean(3, 3, false, (short) 0);
        CellFormat f = new CellFormat();
        f.setIndent(2);
        wb.getSheet(1).setCellFormatIndex(4, 4, (short) wb.getPageFormat().addCellFormat(f));
        // Three cells hold values: two doubles on sheet 0 and a boolean on sheet 1, which counts
        // even though it is false. Cell 4,4 on sheet 1 has only a format with indent 2, so the
        // total is 3, not 4.
        assertEquals(3, wb.getTotalCellCount());
    }

    @Test
    public void w10DrawingHost() {
        Workbook wb = book(2);
        // The format map holds an entry under each of the three DrawingShape format keys, and
        // every call returns the same map.
        assertNotNull(wb.getFormatMap().get(DrawingShape.FILL_FORMAT));
        assertNotNull(wb.getFormatMap().get(DrawingShape.LINE_FORMAT));
        assertNotNull(wb.getFormatMap().get(DrawingShape.TEXT_FORMAT));
        assertSame(wb.getFormatMap(), wb.getFormatMap());
        IShape shape = wb.getSheet(1).createDrawingObject(1, true, true);
        // The shape is put on sheet 1's list explicitly, and then getShape finds it by id from the
        // workbook; an id 100 higher finds nothing.
        wb.getSheet(1).getShapes().add((DrawingShape) shape);
        assertSame(shape, wb.getShape((int) shape.getId()));
        assertNull(wb.getShape((int) shape.getId() + 100));
        GroupShape group = new GroupShape();
        GroupShape inner = new GroupShape();
        // The group and inner ids sit just above the shape's id so all three differs. getShape
        // must search into groups on sheet 0, including a group nested inside another group.
        group.setId(shape.getId() + 1);
        inner.setId(shape.getId() + 2);
        group.getChildList().add(inner);
        wb.getSheet(0).getShapes().add(group);
        assertSame(group, wb.getShape((int) group.getId()));
        assertSame(inner, wb.getShape((int) inner.getId()));
    }
}
