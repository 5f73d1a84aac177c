/*
 * Keeps a sheet's cell comments in a list that is searched linearly, either by cell or by the
 * shape of a comment's text box. addAnchor holds at most one comment per cell. anchorsIn collects
 * the comments inside a range, and restoreShapes uses that collection to put missing text boxes
 * back into a shape list.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.IShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cell-comment table of a sheet: one CellCommentInfo per commented cell, in the order added.
 */
public class AnchorTable {

    /** the sheet whose comments these are */
    private Sheet sheet;

    private List anchors = new ArrayList();

    public AnchorTable(Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * Adds a comment. A comment already held for the same cell is replaced.
     */
    public void addAnchor(CellCommentInfo info) {
        // Removing the old comment first keeps one comment per cell. The new one goes to the end,
        // so replacing a comment changes its place in the order.
        CellCommentInfo old = getAnchor(info.getRow(), info.getColumn());
        if (old != null) {
            anchors.remove(old);
        }
        anchors.add(info);
    }

    public void removeAnchor(CellCommentInfo info) {
        // List.remove matches by equals and does nothing when the comment is absent.
        anchors.remove(info);
    }

    /**
     * @return the comment of the cell, or null.
     */
    public CellCommentInfo getAnchor(int row, int col) {
        for (int i = 0; i < anchors.size(); i++) {
            CellCommentInfo info = (CellCommentInfo) anchors.get(i);
            if (info.getRow() == row && info.getColumn() == col) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return the comment whose text box is the shape, or null. Ids are matched as
     *         CellCommentInfo.findShape does, by the low 10 bits of the shape id.
     */
    public CellCommentInfo getAnchor(Shape shape) {
        // The cast to int happens before the mask; for example, id 1025 gives 1, the same as id 1.
        int id = (int) ((IShape) shape).getId() & 0x3FF;
        for (int i = 0; i < anchors.size(); i++) {
            CellCommentInfo info = (CellCommentInfo) anchors.get(i);
            if (info.getShapeId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return an iterator over the comments whose cell lies in the range.
     */
    public Iterator anchorsIn(CellRange range) {
        // Results go into a new list, so the table can change while the iterator is in use.
        List found = new ArrayList();
        for (int i = 0; i < anchors.size(); i++) {
            CellCommentInfo info = (CellCommentInfo) anchors.get(i);
            if (range.contains(info.getRow(), info.getColumn())) {
                found.add(info);
            }
        }
        return found.iterator();
    }

    /**
     * Puts back into shapes the text boxes of the range's comments that are missing from it, taking
     * them from saved (a shape list) when one is given.
     */
    public void restoreShapes(CellRange range, Object saved, IShapeList shapes) {
        // A null or non-list saved value leaves shapes unchanged.
        if (!(saved instanceof IShapeList)) {
            return;
        }
        for (Iterator it = anchorsIn(range); it.hasNext();) {
            CellCommentInfo info = (CellCommentInfo) it.next();
            // Only text boxes absent from shapes are copied from saved, so none is added twice.
            if (info.findShape(shapes) == null) {
                com.tf.drawing.DrawingShape shape = info.findShape((IShapeList) saved);
                if (shape != null) {
                    shapes.add(shape);
                }
            }
        }
    }
}
