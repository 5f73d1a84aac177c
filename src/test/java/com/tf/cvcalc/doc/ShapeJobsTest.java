/*
 * Drives drawing shapes on a sheet. It covers creation through the sheet with consecutive ids,
 * lookup by id into group children, and property events fired while a shape belongs to the sheet.
 * It also covers copying shapes that host a chart, type codes from ShapeUtils, converting anchor
 * positions to pixels and back, cell comments matched to text boxes, and attaching and detaching
 * charts. Each test builds its own one-sheet workbook through newSheet, so no state carries over.
 */
package com.tf.cvcalc.doc;

import static org.junit.Assert.*;

import com.tf.cvcalc.doc.util.ShapeUtils;
import com.tf.drawing.BasicShapeBounds;
import com.tf.drawing.ComponentId;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShape;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ShapeJobsTest {

    /**
     * The sheet keeps a link to its workbook, and the event test adds its listener there.
     */
    private static Sheet newSheet() {
        Workbook book = new Workbook();
        book.createSheets(1);
        return book.getSheet(0);
    }

    // D1
    @Test
    public void createdShapesAreFoundAndCountedWithEvents() {
        Sheet sheet = newSheet();
        final List names = new ArrayList();
        sheet.getWorkbook().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                names.add(e.getPropertyName());
            }
        });
        // Kind 201 yields a CalcShape; only a joins the list here, and b enters later as a child
        // of the group.
        IShape a = sheet.createDrawingObject(201, true, false);
        sheet.getShapes().add((DrawingShape) a);
        IShape b = sheet.createDrawingObject(1, true, false);
        assertTrue(a instanceof CalcShape);
        // Ids are handed out in creation order, so the second shape gets the next id.
        assertEquals(a.getId() + 1, b.getId());
        GroupShape group = new GroupShape();
        group.getChildList().add((DrawingShape) b);
        sheet.getShapes().add(group);
        assertSame(a, sheet.findShapeById(a.getId()));
        // b sits only inside the group, so findShapeById must search group children.
        assertSame(b, sheet.findShapeById(b.getId()));
        group.setId(b.getId() + 1);
        assertSame(group, sheet.findShapeById(group.getId()));
        // The count includes the group, its child and a, which makes three.
        assertEquals(3, sheet.getShapeCount());
        ((DrawingShape) a).setBounds(new BasicShapeBounds(0, 0, 10, 10));
        ((DrawingShape) a).setSelected(true);
        // Adding to the list, setting bounds and selecting each fire an event with the name
        // checked here.
        assertTrue(names.contains("shapeListChanged"));
        assertTrue(names.contains("shapeBounds"));
        assertTrue(names.contains("shapeSelection"));
        names.clear();
        sheet.getShapes().remove((DrawingShape) a);
        ((DrawingShape) a).setBounds(new BasicShapeBounds(0, 0, 5, 5));
        // Once the shape is removed from the sheet, bounds changes no longer reach the workbook
        // listener.
        assertFalse(names.contains("shapeBounds"));
    }

    // D2
    @Test
    public void hostShapesCopyAndTypeCodes() {
        Sheet sheet = newSheet();
        CalcShape shape = (CalcShape) sheet.createDrawingObject(201, true, false);
        EmbeddedChart chart = new EmbeddedChart(sheet);
        shape.setHostObj(chart);
        shape.setBounds(new BasicShapeBounds(1, 2, 3, 4));
        CalcShape copy = (CalcShape) shape.copyShape();
        // copyShape gives the copy its own chart and bounds, and the new chart's source id points
        // at the copy's new id.
        assertNotSame(chart, copy.getHostObj());
        assertNotSame(shape.getBounds(), copy.getBounds());
        assertEquals(copy.getId(), ((EmbeddedChart) copy.getHostObj()).getSourceId());
        assertTrue(copy.getId() != shape.getId());
        assertTrue(CalcShape.createDefaultTable().containsKey(DrawingShape.LINE_FORMAT));

        AnchorTable at = sheet.getCellStyles();
        // The type code depends on the shape: kind 201 gives 5, a shape set on auto-filter
        // criteria gives 20, and the text box gives 25 once a comment is in the anchor table.
        assertEquals(5, ShapeUtils.getShapeTypeCode(at, shape));
        CalcShape button = new CalcShape();
        // Only the call's effect on the button matters; the criteria object is not kept.
        new AutoFilterCriteria(null, 0).setShape(button);
        assertEquals(20, ShapeUtils.getShapeTypeCode(at, button));
        DrawingShape box = (DrawingShape) sheet.createDrawingObject(202, false, false);
        box.setId(0x405);
        at.addAnchor(new CellCommentInfo((short) 5, 1, 1, "c"));
        assertEquals(25, ShapeUtils.getShapeTypeCode(at, box));
        sheet.getShapes().add(shape);
        assertSame(shape, ShapeUtils.findShapeById(sheet.getShapes(), shape.getId()));
    }

    // D3
    @Test
    public void anchorPixelsAndBack() {
        Sheet sheet = newSheet();
        sheet.getRowInfo().setWidth((short) 64);
        // Counting from column 1 with every column 64 pixels wide at zoom 1, columns 1 and 2 add
        // 128, and offset 512 of 1024 adds half of column 3, 32, for 160.
        int x = ShapeAnchor.toPixelX(1, 3, 512, sheet, 1f);
        assertEquals(160, x);
        int[] r = new int[2];
        // resolveColumn reverses toPixelX: it walks x pixels from column 1 and writes the column
        // into r[0] and the offset into r[1].
        ShapeAnchor.resolveColumn(sheet, 1f, 1, x, r);
        assertEquals(3, r[0]);
        assertEquals(512, r[1]);
        sheet.getRowInfo().setFlagRange(2, 2, true);
        ShapeAnchor.resolveColumn(sheet, 1f, 1, 64, r);
        assertEquals(2, r[0]);
    }

    // D4
    @Test
    public void commentFoundByCellAndTextBox() {
        Sheet sheet = newSheet();
        CellCommentInfo info = new CellCommentInfo((short) 5, 3, 2, "text");
        sheet.getCellStyles().addAnchor(info);
        assertSame(info, sheet.getCellStyles().getAnchor(3, 2));
        // The string form is the row, "R", the column, "C", then the text.
        assertEquals("(CVCommentInfo) 3R2C text", info.toString());
        DrawingShape box = (DrawingShape) sheet.createDrawingObject(202, false, false);
        box.setId(0x405);
        sheet.getShapes().add(box);
        // findShape picks the text box with id 0x405 out of the sheet's shape list for this
        // comment.
        assertSame(box, info.findShape(sheet.getShapes()));
        // anchorsIn iterates the comments inside a range; the one-cell range at row 3, column 2
        // finds this one.
        assertTrue(sheet.getCellStyles().anchorsIn(new CellRange(3, 2, 3, 2)).hasNext());
    }

    // D5
    @Test
    public void chartShapeIsMadeOnceAndFound() {
        Sheet sheet = newSheet();
        EmbeddedChart chart = new EmbeddedChart(sheet);
        sheet.setChart(chart);
        CalcShape shape = sheet.getChartShape();
        // getChartShape creates the shape on the first call, adds it to the list once, and returns
        // the same shape afterwards.
        assertSame(shape, sheet.getChartShape());
        assertSame(shape, ShapeUtils.findShapeByObject(sheet.getShapes(), chart));
        assertEquals(1, sheet.getShapes().size());
        assertEquals(shape.getId(), chart.getSourceId());
        CalcShape copy = (CalcShape) shape.copyShape();
        assertNotSame(chart, copy.getHostObj());
        assertEquals(copy.getId(), ((EmbeddedChart) copy.getHostObj()).getSourceId());
    }

    // D6
    @Test
    public void textComponentCarriesCalcId() {
        assertEquals(new ComponentId("Calc", "textComponent"),
            new CalcTextDocument().createTextComponent().getComponentId());
    }

    @Test
    public void attachAndDetachChart() {
        Sheet sheet = newSheet();
        EmbeddedChart chart = new EmbeddedChart(sheet);
        sheet.attachChart(chart);
        assertNotNull(ShapeUtils.findShapeByObject(sheet.getShapes(), chart));
        sheet.attachChart(new EmbeddedChart(sheet));
        sheet.attachChart(chart); // re-attaching reuses the chart's shape
        // Two distinct charts give two shapes; attaching the first chart again adds none.
        assertEquals(2, sheet.getShapes().size());
        sheet.detachChart(chart);
        assertNull(ShapeUtils.findShapeByObject(sheet.getShapes(), chart));
        // Detaching removes the chart's shape and leaves the sheet with no chart object.
        assertNull(sheet.getChartObject());
    }

    @Test
    public void boundsOverlapAndContainment() {
        CellBounds a = new CellBounds(0, 0, 0, 0, 4, 0, 4, 0);
        CellBounds b = new CellBounds(2, 0, 2, 0, 6, 0, 6, 0);
        // a spans 0 to 4 and b spans 2 to 6, so they overlap without either containing the other,
        // while 0 to 8 contains b.
        assertTrue(a.intersects(b));
        assertFalse(a.contains(b));
        assertTrue(new CellBounds(0, 0, 0, 0, 8, 0, 8, 0).contains(b));
        Sheet sheet = newSheet();
        // For these overlapping bounds isEqualTo holds but isSameLocation does not.
        assertTrue(new ShapeAnchor(sheet, a).isEqualTo(new ShapeAnchor(sheet, b)));
        assertFalse(new ShapeAnchor(sheet, a).isSameLocation(new ShapeAnchor(sheet, b)));
    }
}
