/*
 * Checks view arithmetic on a sheet. It covers default column widths and row heights in pixels at
 * different zooms, conversion from pixels back to rows and columns, hiding and showing rows and
 * columns, the zoom forms, view position events, and collapsing an outlined row group. JUnit makes
 * a new instance per test, so each test sees a new workbook.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ViewJobsTest {

    private Workbook book = new Workbook();

    private Sheet sheet() {
        book.createSheets(1);
        return book.getSheet(0);
    }

    @Test
    public void geometry() { // R1
        Sheet s = sheet();
        int w = s.getRowInfo().getColumnWidth(0);
        // The default column width is digit width plus 1 plus padding/8, all multiplied by 8 and
        // truncated to int.
        assertEquals((int) ((s.getRowInfo().getDigitWidth() + 1 + s.getRowInfo().getPadding() / 8) * 8), w);
        assertEquals(3 * w, s.sumColumnWidths(0, 2));
        assertEquals(3 * w, s.getColumnsWidth(0, 3));
        // Counting from column 0, w + w/2 pixels end inside column 1.
        assertEquals(1, s.getColumnOffset(0, w + w / 2));
        assertEquals(1, s.getLastVisibleColumn(0, w * 2 + w / 2));
        // At zoom 1 the default row is 18 pixels; after setDefaultWidth(300) it is 20, and zoom
        // 0.75 scales that to 15.
        assertEquals(18, s.computeRowHeight(0, 1f, false));
        s.setDefaultWidth((short) 300);
        assertEquals(20, s.computeRowHeight(2, 1f, false));
        assertEquals(15, s.computeRowHeight(2, 0.75f, false));
        // Three rows of 20 make 60; 45 pixels end in row 2, and 50 pixels fit rows 0 and 1 whole,
        // so the last visible row is 1.
        assertEquals(60, s.getRowsHeight(0, 3));
        assertEquals(2, s.getRowOffset(0, 45));
        assertEquals(1, s.getLastVisibleRow(0, 50));
    }

    @Test
    public void hideAndShow() { // R2
        Sheet s = sheet();
        s.setRowsHiddenRange(3, 5, true);
        assertTrue(s.isRowHidden(4));
        // Hidden rows 3 to 5 are skipped in both directions and have height 0.
        assertEquals(6, s.nextVisibleRow(2));
        assertEquals(2, s.previousVisibleRow(6));
        assertEquals(0, s.computeRowHeight(4, 1f, false));
        SelectionRegion rows = new SelectionRegion();
        rows.addRange(new CellRange(3, 0, 5, 255));
        // With false, the rows of the selection are shown again.
        s.setRowsHidden(rows, false);
        assertFalse(s.isRowHidden(4));
        assertEquals(3, s.nextVisibleRow(2));

        // setFlagRange on the row info hides columns 2 to 4.
        s.getRowInfo().setFlagRange(2, 4, true);
        assertTrue(s.isColumnHidden(3));
        assertEquals(5, s.nextVisibleColumn(1));
        assertEquals(1, s.previousVisibleColumn(5));

        s.hideAllRows();
        assertEquals(0, s.computeRowHeight(100, 1f, false));
        assertTrue(s.isRowHidden(50));
        // With every row hidden, both neighbour searches give -1, while findPreviousVisibleRow
        // returns the row it was given.
        assertEquals(-1, s.nextVisibleRow(2));
        assertEquals(-1, s.previousVisibleRow(50));
        assertEquals(50, s.findPreviousVisibleRow(50));
    }

    @Test
    public void zoomViewAndFlags() { // R5
        Sheet s = sheet();
        s.setZoom(0.75f);
        assertEquals(75, s.getZoomPercent());
        // Zoom 0.75 reduces to the ratio 3 to 4 and reads as 75%.
        assertEquals(new Dimension(3, 4), s.getZoomRatio());
        assertEquals("75%", s.getZoomText());
        s.setZoomRatio(3, 2);
        // A ratio of 3 to 2 gives a factor of 1.5.
        assertEquals(1.5f, s.getZoomFactor(), 0);

        final List names = new ArrayList();
        book.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                names.add(e.getPropertyName());
            }
        });
        s.setTopRow(7);
        s.setRowTopSilently(3);
        s.setViewXSilently(5);
        s.setViewY(6);
        s.setLeftCol(2);
        // The two Silently setters fire nothing, which leaves three events with topRow first.
        assertEquals(3, names.size());
        assertEquals("topRow", names.get(0));
        // setRowTopSilently(3) does not change the top row read here.
        assertEquals(7, s.getTopRow());
        assertEquals(5, s.getViewX());

        s.setFreezePanes(true);
        assertTrue(s.hasFrozenRows());
        assertFalse(s.isSplit());
        assertTrue(s.isCalcOnSave());
        s.setCalcOnSave(false);
        assertFalse(s.isCalcOnSave());
        // computeFlags gives 3 when both arguments are true and 1 when only the second is.
        assertEquals(3, Sheet.computeFlags(true, true));
        assertEquals(1, Sheet.computeFlags(false, true));
    }

    @Test
    public void rowGroupCollapses() { // R4
        Sheet s = sheet();
        for (int r = 4; r <= 6; r++) {
            s.getOrCreateRow(r).getFormats().setLevel((byte) 1);
        }
        CellFlagMap map = new CellFlagMap(s, 8, true, true);
        map.collectRanges();
        assertEquals("{1->5,7}", map.getRanges().getCell(0).toString());
        SelectionRegion rows = new SelectionRegion();
        rows.addRange(new CellRange(4, 0, 6, 255));
        s.setRowsHidden(rows, true);
        assertTrue(s.isRowHidden(5));
        // Hiding the grouped rows 4 to 6 marks row 3, just above the group, as collapsed.
        assertTrue(s.getRow(3).getFormats().isCollapsed());
        BorderCalculator borders = new BorderCalculator(s);
        // The right border ranges cover the hidden rows 4 to 6 in column 0.
        assertEquals(new CellRange(4, 0, 6, 0),
                borders.getRightBorderRanges(s, new CellRange(0, 0, 9, 0)).getRange(0));
        // the collapsed row 3 has no row above it: no span
        assertEquals(0, borders.getLeftBorderRanges(s, new CellRange(0, 0, 9, 0)).size());
    }

    @Test
    public void hidingFirstRowsCreatesNoRowAboveZero() {
        Sheet s = sheet();
        s.setRowsHiddenRange(0, 1, true);
        // Hiding rows 0 and 1 leaves the first row at 0.
        assertEquals(0, s.getFirstRow());
    }
}
