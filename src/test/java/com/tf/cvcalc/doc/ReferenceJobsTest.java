/*
 * Checks how three-dimensional cell references move between text, token bytes and values. The
 * tests cover formatting and parsing sheet-qualified references, byte round trips of areas, range
 * arrays and regions, and the geometry of range lists. They also read numbers and strings out of a
 * reference for chart data, split selections around hidden rows, store print area and title names,
 * and resolve external links. Formula byte streams are built by hand with FormulaWriter: header
 * bytes are skipped, operand tokens are written, and the writer then returns to position 0 to fill
 * in the length prefix.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

import com.tf.cvcalc.doc.formula.FormulaTokenKinds;
import com.tf.cvcalc.doc.formula.FormulaValueReader;
import com.tf.cvcalc.doc.formula.FormulaWriter;

public class ReferenceJobsTest {

    /**
     * Each call gives a new workbook whose sheets carry default names, which the formatting tests
     * expect to read Sheet1, Sheet2 and so on.
     */
    private static Workbook book(int sheets) {
        Workbook wb = new Workbook();
        wb.createSheets(sheets);
        return wb;
    }

    /**
     * The helper takes both sheet indices first and then the two corners, while setArea takes each
     * sheet index next to its own corner.
     */
    private static Area3DPtg area(int first, int last, int r1, int c1, int r2, int c2) {
        Area3DPtg a = new Area3DPtg();
        a.setArea(first, r1, c1, last, r2, c2);
        return a;
    }

    @Test
    public void x1ReferenceText() {
        Workbook wb = book(3);
        assertEquals("Sheet1!A1:B2", area(0, 0, 0, 0, 1, 1).toFormulaString(wb, false, 0, 0));
        assertEquals("Sheet1:Sheet3!A1", area(0, 2, 0, 0, 0, 0).toFormulaString(wb, false, 0, 0));
        // Relative notation measures from the base cell given by the last two arguments, row 2 and
        // column 2: A1 is two rows and two columns back, giving R[-2]C[-2], and B2 gives
        // R[-1]C[-1].
        assertEquals("Sheet1!R[-2]C[-2]:R[-1]C[-1]", area(0, 0, 0, 0, 1, 1).toFormulaString(wb, true, 2, 2));
        // A sheet index of -1 formats as a reference error instead of a sheet name.
        assertTrue(area(-1, -1, 0, 0, 0, 0).toFormulaString(wb, false, 0, 0).startsWith("#REF!"));
        wb.getSheet(1).setSheetName("My Sheet");
        // A sheet name that contains a space is wrapped in single quotes.
        assertEquals("'My Sheet'!A1", area(1, 1, 0, 0, 0, 0).toFormulaString(wb, false, 0, 0));
    }

    @Test
    public void x2ParseReferenceText() {
        Workbook wb = book(3);
        Area3DPtg a = new Area3DPtg();
        Area3DPtg.parseInto(wb, a, 0, 0, "Sheet2!B3:C4", false);
        assertEquals(1, a.getFirstIndex());
        // B3:C4 lands zero-based as rows 2 to 3 and columns 1 to 2, in the CellRange order first
        // row, first column, last row, last column.
        assertEquals(new CellRange(2, 1, 3, 2), a);
        wb.getSheet(2).setSheetName("My Sheet");
        wb.getSheet(0).setSheetName("2024");
        Area3DPtg.parseInto(wb, a, 0, 0, "'My Sheet'!D4", false);
        assertEquals(2, a.getFirstIndex());
        assertEquals(new CellRange(3, 3, 3, 3), a);
        // IV65536 maps to row 65535 and column 255.
        Area3DPtg.parseInto(wb, a, 0, 0, "'2024'!IV65536", false);
        assertEquals(0, a.getFirstIndex());
        assertEquals(new CellRange(65535, 255, 65535, 255), a);
        wb.getSheet(1).setSheetName("It's");
        // A doubled quote inside a quoted name stands for one apostrophe, which matches the sheet
        // just renamed It's.
        Area3DPtg.parseInto(wb, a, 0, 0, "'It''s'!B2", false);
        assertEquals(1, a.getFirstIndex());
        Area3DPtg.parseInto(wb, a, 0, 0, null, false);
        for (String bad : new String[] { "A70000", "ZZ1", "IW1", "A4294967297", "MWLQKWW1", "R0C1", "R1C257", "R4294967297C1" }) {
            // The last argument selects R1C1 parsing, so only the strings that start with R are
            // read in that notation.
            Area3DPtg.parseInto(wb, a, 0, 0, bad, bad.startsWith("R"));
        }
        // The null text and every malformed string, including a row past 65536, columns past IV,
        // numbers too large for 32 bits and R1C1 rows or columns out of range, left the target
        // untouched, so it still holds B2 from the It''s parse.
        assertEquals(new CellRange(1, 1, 1, 1), a);
    }

    @Test
    public void x3TokenBytesRoundTrip() {
        Workbook wb = book(2);
        Area3DPtg a = area(1, 1, 2, 1, 3, 2);
        // Writing and reading both go through the same workbook, and equalsRange compares the
        // sheet indices and corners of the two areas.
        Area3DPtg back = Area3DPtg.fromBytes(wb, a.toBytes(wb));
        assertTrue(a.equalsRange(back));

        RangeArray ra = new RangeArray(new CellRange[] { new CellRange(0, 0, 0, 0), new CellRange(1, 1, 2, 2) });
        // The parsed ranges are wrapped in a new RangeArray so that RangeArray equality can
        // compare them with the original.
        assertEquals(ra, new RangeArray(RangeArray.parse(wb, ra.toBytes(wb)).getRanges()));

        CellRegion region = new CellRegion(1, new CellRange[] { new CellRange(4, 4, 4, 4), new CellRange(0, 0, 5, 3) });
        assertEquals(region, CellRegion.fromBytes(wb, region.toBytes3d(wb)));
        // A three-byte input gives null instead of a region.
        assertNull(CellRegion.fromBytes(wb, new byte[] { 1, 0, 3 }));
    }

    @Test
    public void x4RangeLists() {
        // The arguments are sheet 0, then first row, first column, last row, last column, so the
        // region starts as F6:G7.
        CellRegion region = new CellRegion(0, 5, 5, 6, 6);
        region.appendArea(0, 2, 1, 3);
        region.appendCell(9, 1);
        assertTrue(region.containsCell(6, 5));
        assertFalse(region.hasOverlap());
        // The bounding range spans all three entries: row 0 comes from the appended area, row 9
        // from the appended cell, column 1 from that cell and column 6 from the first range.
        assertEquals(new CellRange(0, 1, 9, 6), region.boundingRange());
        assertEquals(0, region.minRow());
        assertEquals(9, region.maxRow());
        assertEquals(1, region.minColumn());
        assertEquals(6, region.maxColumn());
        CellRegion desc = region.sortedByColumnDescending();
        // Sorting descending by first column puts the range starting at column 5 first and the
        // single cell in column 1 last.
        assertEquals(5, desc.getRange(0).getFirstColumn());
        assertEquals(1, desc.getRange(2).getFirstColumn());
        CellRegion onSheet2 = new CellRegion(2, 0, 0, 1, 1);
        // Every sorted copy keeps the sheet index of the region it came from.
        assertEquals(2, onSheet2.sortedByRow().getSheet());
        assertEquals(2, onSheet2.sortedByRowDescending().getSheet());
        assertEquals(2, onSheet2.sortedByColumn().getSheet());
        assertEquals(2, onSheet2.sortedByColumnDescending().getSheet());
        region.shiftRows(2);
        region.removeRange(0);
        // After all rows shift down by 2 and the first range is removed, the former area at rows 0
        // to 1 and columns 2 to 3 is first, now at rows 2 to 3.
        assertEquals(new CellRange(2, 2, 3, 3), region.getRange(0));
    }

    @Test
    public void x5ChartValuesFromReference() {
        Workbook wb = book(1);
        Sheet s = wb.getSheet(0);
        for (int r = 0; r < 3; r++) {
            s.setCellDouble(r, 1, r + 1, (short) 0);
        }
        // The reference covers column B, rows 0 to 2, which hold 1, 2 and 3 from the loop above.
        byte[] ref = new CellRegion(0, 0, 1, 2, 1).toBytes3d(wb);
        FormulaValueReader reader = new FormulaValueReader(wb);
        assertArrayEquals(new Double[] { 1.0, 2.0, 3.0 }, reader.parseNumbers(ref));
        // The string form writes whole numbers without a fractional part.
        assertArrayEquals(new String[] { "1", "2", "3" }, reader.parseStrings(ref, false));

        byte[] gone = new CellRegion(-1, 0, 1).toBytes3d(wb);
        // With sheet index -1 the string form reports a reference error, while the number form
        // still yields 1.0 for the single cell.
        assertArrayEquals(new String[] { "#REF!" }, reader.parseStrings(gone, false));
        assertArrayEquals(new Double[] { 1.0 }, reader.parseNumbers(gone));
        byte[] goneArea = new CellRegion(-1, 0, 1, 2, 1).toBytes3d(wb);
        // For an area with sheet -1, only the first slot carries a value, and the other two come
        // back as a blank string and 0.0.
        assertArrayEquals(new String[] { "1", " ", " " }, reader.parseStrings(goneArea, false));
        assertArrayEquals(new Double[] { 1.0, 0.0, 0.0 }, reader.parseNumbers(goneArea));
        // A sheet index past the only sheet makes both number readers return null.
        assertNull(reader.parseNumbers(new CellRegion(5, 0, 1).toBytes3d(wb)));
        assertNull(reader.parseNumbersOpt(new CellRegion(5, 0, 1).toBytes3d(wb), true));
        assertArrayEquals(new Double[] { 1.0 }, reader.parseNumbersOpt(gone, true));
        assertArrayEquals(new Double[] { 1.0, 2.0, 3.0 }, reader.parseNumbersOpt(ref, true));
        FormulaWriter w = new FormulaWriter(wb);
        // Five bytes are reserved for the header that union fills in afterwards.
        w.skip(5);
        // Both operands pass -1 for their sheets, so each reads like the sheet -1 cases above: B1
        // gives 1 and B1:B3 gives 1, 0, 0, which together make the four values.
        w.writeRangePtg((byte) 0, -1, -1, new CellRange(0, 1, 0, 1), -1);
        w.writeRangePtg((byte) 0, -1, -1, new CellRange(0, 1, 2, 1), -1);
        assertArrayEquals(new Double[] { 1.0, 1.0, 0.0, 0.0 }, reader.parseNumbers(union(w)));
    }

    @Test
    public void x6TokenKinds() {
        // Each predicate classifies one token byte; 0x3A passes as a 3D reference but not as a 3D
        // area.
        assertTrue(FormulaTokenKinds.isRef3d((byte) 0x3A));
        assertTrue(FormulaTokenKinds.isArea((byte) 0x45));
        assertFalse(FormulaTokenKinds.isArea3d((byte) 0x3A));
        assertTrue(FormulaTokenKinds.isAreaErr((byte) 0x4B));
        assertFalse(FormulaTokenKinds.isAreaErr((byte) 0x5B));
    }

    /**
     * Selects rows r1 to r2 in columns 0 and 1 and returns that selection with the hidden rows cut
     * out.
     */
    private static SelectionRegion filter(Sheet s, int r1, int r2) {
        SelectionRegion sel = new SelectionRegion();
        sel.appendArea(r1, 0, r2, 1);
        return RangeUtil.filterHiddenRanges(s, sel);
    }

    @Test
    public void x7SplitAroundHiddenRows() {
        Workbook wb = book(1);
        Sheet s = wb.getSheet(0);
        for (int r = 0; r < 10; r++) {
            s.setCellDouble(r, 0, r, (short) 0);
        }
        s.setRowsHiddenRange(3, 4, true);
        // Hiding rows 3 and 4 splits rows 0 to 9 into rows 0 to 2 and rows 5 to 9.
        assertTrue(RangeUtil.equalsRanges(new CellRange[] { new CellRange(0, 0, 2, 1), new CellRange(5, 0, 9, 1) },
                filter(s, 0, 9).getRanges()));
        s.setRowsHiddenRange(0, 0, true);
        s.setRowsHiddenRange(8, 9, true);
        // The hidden rows added at both ends trim the pieces to rows 1 to 2 and rows 5 to 7.
        assertTrue(RangeUtil.equalsRanges(new CellRange[] { new CellRange(1, 0, 2, 1), new CellRange(5, 0, 7, 1) },
                filter(s, 0, 9).getRanges()));
        SelectionRegion sel = new SelectionRegion();
        sel.setSheet(1);
        sel.appendArea(0, 0, 9, 1);
        // The result keeps the selection's sheet index even though it differs from the sheet
        // passed in.
        assertEquals(1, RangeUtil.filterHiddenRanges(s, sel).getSheet());
    }

    @Test
    public void x8PrintAreaAndTitles() {
        Workbook wb = book(3);
        CellRegion area = new CellRegion(2, 0, 0, 4, 3);
        // The area bytes are registered under the name for sheet index 2; making sheet 1 active
        // afterwards does not change which sheet reports the print area.
        wb.addStreamFromBytes("Print_Area", area.toBytes3d(wb), 2, (short) 0, false);
        wb.setActiveSheetIndex(1);
        assertEquals(area, wb.getSheet(2).getPrintArea());
        assertNull(wb.getSheet(1).getPrintArea());
        // getPrintAreaOf looks a print area up by sheet index, so calling it on sheet 0 still
        // returns the area of sheet 2.
        assertEquals(area, wb.getSheet(0).getPrintAreaOf(2));

        Sheet s = wb.getSheet(2);
        // Columns B:C over rows 0 to 65535 become the title columns, and the stored bytes carry
        // sheet 2.
        s.setBuiltInName(new CellRange(0, 1, 65535, 2), "Print_Titles");
        CellRegion titles = CellRegion.fromBytes(wb, s.getPrintTitles().getColumnModel().getData());
        assertEquals(2, titles.getSheet());
        assertEquals(new CellRange(0, 1, 65535, 2), titles.getRange(0));
    }

    @Test
    public void x9XtiCellRanges() {
        Workbook wb = book(3);
        // addRange returns a link index for the sheet span 0 to 2, and the cell ranges below use
        // it.
        int link = wb.addRange(0, 2);
        XtiCellRange cell = new XtiCellRange(link, 4, 2);
        assertEquals(0, cell.firstRowIn(wb));
        assertTrue(cell.containsRow(2, wb));
        assertTrue(cell.containsRegion(new XtiCellRange(link, 4, 2)));
        // A different link index means the region is not contained, even with the same row and
        // column arguments.
        assertFalse(cell.containsRegion(new XtiCellRange(link + 1, 4, 2)));
        assertEquals(cell, new XtiCellRange(link, 4, 2));
    }

    @Test
    public void clonedExternalReferenceStaysExternal() {
        Workbook wb = book(1);
        // addName with "[1]" makes a link entry; the next line reaches its data through the name
        // table and the string table and gives it the name Ext, which the area then formats as its
        // sheet.
        int link = wb.addName(0, 0, "[1]");
        ((CellData) wb.getStringTable().get(((LinkEntry) wb.getNameTable().get(link)).getLinkIndex())).addName("Ext");
        Area3DPtg a = area(0, 0, 0, 0, 0, 0);
        // With true and the link, the area refers to the link entry instead of a local sheet
        // index.
        a.setSheetRef(true, link);
        assertEquals("'Ext'!A1", a.toFormulaString(wb, false, 0, 0));
        // The clone keeps the external flag and the link, so it formats the same way.
        assertEquals("'Ext'!A1", ((Area3DPtg) a.clone()).toFormulaString(wb, false, 0, 0));
    }

    @Test
    public void externalAreaReadsTheLinkedSheet() {
        Workbook wb = book(1);
        Workbook linked = book(1);
        linked.getSheet(0).setCellDouble(0, 1, 7, (short) 0);
        linked.getSheet(0).setCellDouble(1, 1, 8, (short) 0);
        int link = wb.addName(0, 0, "[1]");
        ((CellData) wb.getStringTable().get(((LinkEntry) wb.getNameTable().get(link)).getLinkIndex()))
                .putLayout(0, linked.getSheet(0));
        FormulaWriter w = new FormulaWriter(wb);
        // Two bytes are reserved for the length prefix, which is written after the area token.
        w.skip(2);
        w.writeAreaPtg((byte) 0, 0, 0, 0, 1, 0, 1, false, false, false, false, link);
        int end = w.getPosition();
        w.setPosition(0);
        // The prefix holds the token length, which is end minus the two prefix bytes.
        w.writeShort((short) (end - 2));
        byte[] bytes = new byte[end];
        System.arraycopy(w.getBuffer(), 0, bytes, 0, end);
        // The values 7 and 8 come from the sheet stored on the link, because the local sheet has
        // no cells.
        assertArrayEquals(new String[] { "7", "8" }, new FormulaValueReader(wb).parseStrings(bytes, false));
    }

    @Test
    public void multiSheetOperandInUnionGivesNoValues() {
        Workbook wb = book(3);
        FormulaWriter w = new FormulaWriter(wb);
        w.skip(5);
        // The first operand spans sheets 0 to 2; a multi-sheet operand makes the whole read return
        // null, whether it is written first or second.
        w.writeRangePtg((byte) 0, 0, 2, new CellRange(0, 0, 0, 0), -1);
        w.writeRangePtg((byte) 0, 0, 0, new CellRange(1, 0, 1, 0), -1);
        assertNull(new FormulaValueReader(wb).parseNumbers(union(w)));
        w = new FormulaWriter(wb);
        w.skip(5);
        w.writeRangePtg((byte) 0, 0, 0, new CellRange(1, 0, 1, 0), -1);
        w.writeRangePtg((byte) 0, 0, 2, new CellRange(0, 0, 1, 0), -1);
        assertNull(new FormulaValueReader(wb).parseNumbers(union(w)));
    }

    /** Closes the two operands written after five skipped bytes as a union token stream. */
    private static byte[] union(FormulaWriter w) {
        // Appends byte 16 and then rewrites the header: at offset 0 the total length minus 2, at
        // offset 2 byte 0x29, and at offset 3 the length after the five header bytes. With
        // operands ending at 30, for example, the header holds 28 and 25.
        w.writeByte((byte) 16);
        int end = w.getPosition();
        w.setPosition(0);
        w.writeShort((short) (end - 2));
        w.writeByte((byte) 0x29);
        w.writeShort((short) (end - 5));
        // Copies exactly end bytes out of the writer's buffer.
        byte[] bytes = new byte[end];
        System.arraycopy(w.getBuffer(), 0, bytes, 0, end);
        return bytes;
    }
}
