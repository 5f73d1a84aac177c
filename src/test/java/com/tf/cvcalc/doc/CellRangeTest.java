/*
 * Checks CellRange ordering, copying into CellBounds, edge-inclusive overlap, bounding-box union,
 * and round trips to A1 and R1C1 text. Coordinates are zero-based and given as first row, first
 * column, last row, last column, so CellRange(1, 2, 3, 3) prints as C2:D4.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CellRangeTest {

    /**
     * Renders r through appendRangeRef; in R1C1 text, offsets are counted from the base cell.
     */
    private static String a1(CellRange r, boolean r1c1, int baseRow, int baseCol) {
        StringBuffer buf = new StringBuffer();
        CellRange.appendRangeRef(buf, r, r1c1, baseRow, baseCol);
        return buf.toString();
    }

    @Test
    public void positionComparatorOrdersRowMajor() {
        CellRange[] ranges = { new CellRange(2, 0, 2, 0), new CellRange(1, 5, 1, 5),
                new CellRange(1, 2, 3, 3) };
        // Ranges sort by first row, then by first column: C2:D4 and F2 share row 1, and A3 starts
        // in row 2.
        Arrays.sort(ranges, new PositionComparator());
        assertEquals("C2:D4", ranges[0].toString());
        assertEquals("F2", ranges[1].toString());
        assertEquals("A3", ranges[2].toString());
    }

    @Test
    public void cellBoundsFromRange() {
        CellBounds b = new CellBounds(new CellRange(2, 3, 4, 5));
        assertEquals(2, b.getRowStart());
        assertEquals(3, b.getColStart());
        assertEquals(4, b.getRowEnd());
        assertEquals(5, b.getColEnd());
    }

    @Test
    public void overlapAndContainmentIncludeEdges() {
        CellRange r = new CellRange(1, 1, 3, 3);
        // Touching only at the corner cell (3,3) counts as overlap.
        assertTrue(r.intersects(new CellRange(3, 3, 5, 5)));
        assertFalse(r.intersects(new CellRange(4, 0, 5, 5)));
        assertFalse(r.intersects(new CellRange(0, 4, 9, 9)));
        assertTrue(r.intersects(new CellRange(0, 0, 9, 9)));
        assertTrue(r.contains(3, 1));
        assertFalse(r.contains(4, 1));
        assertFalse(r.contains(1, 0));
    }

    @Test
    public void unionWithItselfIsBoundingBox() {
        CellRange r = new CellRange(2, 5, 3, 6);
        // r is both an input and the target; the result covers rows 0..3 and columns 5..8.
        r.setUnion(r, new CellRange(0, 7, 1, 8));
        assertEquals(new CellRange(0, 5, 3, 8), r);
        r.include(new CellRange(9, 0, 9, 0));
        assertEquals(new CellRange(0, 0, 9, 8), r);
    }

    @Test
    public void a1TextMarksAbsolutePartsAndTwoLetterColumns() {
        // A relative flag comes before each coordinate, and a false flag prints a $. Column 26 is
        // AA and column 255 is IV.
        CellRange r = new CellRange(false, 0, true, 26, true, 9, false, 255);
        assertEquals("AA$1:$IV10", a1(r, false, 0, 0));
        CellRange back = new CellRange(0, 0, 0, 0);
        char[] text = "AA$1:$IV10".toCharArray();
        assertTrue(CellRange.parseRangeRef(back, 0, 0, text, 0, text.length, false));
        assertEquals(r, back);
        assertFalse(back.isFirstRowRelative());
        assertTrue(back.isFirstColumnRelative());
        assertFalse(back.isLastColumnRelative());
    }

    @Test
    public void r1c1TextIsRelativeToTheBaseCell() {
        CellRange r = new CellRange(true, 4, true, 2, false, 6, true, 1);
        // Offsets are taken from base (4,3): row 4 gives a bare R, column 2 gives C[-1] and column
        // 1 gives C[-2]; the absolute row 6 prints one-based as R7.
        assertEquals("RC[-1]:R7C[-2]", a1(r, true, 4, 3));
        CellRange back = new CellRange(0, 0, 0, 0);
        char[] text = "RC[-1]:R7C[-2]".toCharArray();
        assertTrue(CellRange.parseRangeRef(back, 4, 3, text, 0, text.length, true));
        assertEquals(r, back);
        assertFalse(back.isLastRowRelative());
        // A column with no row fails to parse.
        assertFalse(CellRange.parseRangeRef(back, 0, 0, "B".toCharArray(), 0, 1, false));
    }
}
