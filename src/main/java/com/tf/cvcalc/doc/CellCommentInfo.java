package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

/**
 * The class represents a cell comment information of the sheet. Cell comment information contains a row and column indices, shape id, text of the comment and
 * also information about visibility of the comment.
 */
public class CellCommentInfo {

    /** Default comment's text box width */
    public static final int DEFAULT_WIDTH = 130;

    /** Default comment's text box height */
    public static final int DEFAULT_HEIGHT = 80;

    /** Row of the cell to which the comment is associated */
    private short row;

    /** Column of the cell to which the comment is associated */
    private byte column;

    private boolean visible = false;

    private String text;

    /**
     * -1 means the comment has no shape.
     */
    private short shapeId = -1;

    public static final com.tf.drawing.ShapePropertyKey COMMENT_PROPERTY = new com.tf.drawing.ShapePropertyKey("Calc", "comment");

    public static final com.tf.drawing.ShapePropertyKey TEMP_VISIBLE_PROPERTY = new com.tf.drawing.ShapePropertyKey("Calc", "tempVisible");

    /** Shared lock object for synchronization */
    public static final Object LOCK = new Object();

    /**
     * Constructor
     * 
     * @param shapeId the shape id of the text box
     * @param row the row index of the cell to which the comment is associated
     * @param column the column of the cell to which the comment is associated
     * @param text the text of the comment
     */
    public CellCommentInfo(short shapeId, int row, int column, String text) {
        setRow(row);
        setColumn(column);
        this.text = text;
        this.shapeId = shapeId;
    }

    /**
     * Copy constructor
     * 
     * @param comment the comment which needs copying
     */
    private CellCommentInfo(CellCommentInfo comment) {
        // The stored short row and byte column widen with sign through the int parameters. setRow
        // and setColumn cast them back, so the bits are preserved.
        this(comment.shapeId, comment.row, comment.column, comment.text);
    }

    /**
     * Returns the row index to which the comment is associated
     * 
     * @return the row index to which the comment is associated
     */
    public int getRow() {
        // Stored in a short but read unsigned, 0..65535. For example, 40000 is stored as -25536
        // and reads back as 40000. Larger values wrap.
        return ((int)row) & 0xFFFF;
    }

    /**
     * Sets the row index to which the comment is associated
     * 
     * @param row the row index to which the comment is associated
     */
    public void setRow(int row) {
        this.row = (short)row;
    }

    /**
     * Returns the column index to which the comment is associated
     * 
     * @return the column index to which the comment is associated
     */
    public int getColumn() {
        // Stored in a byte but read unsigned, 0..255. For example, 200 is stored as -56 and reads
        // back as 200.
        return ((int)column) & 0xFF;
    }

    /**
     * sets the column index to which this comment is associated to.
     * 
     * @param column the column index to which the comment is associated
     */
    public void setColumn(int column) {
        this.column = (byte)column;
    }

    /** @return the text of the comment */
    public String getText() {
        return text;
    }

    /** @return returns the string representation of the info object */
    public String toString() {
        return "(CVCommentInfo) " + getRow() + "R" + getColumn() + "C " + text;
    }

    /**
     * Searches and returns the text box shape of the comment in the shape list of the sheet
     * 
     * @param shapes the shapes list of the sheet where the comment shape must be searched
     * @return the comment's text box
     */
    public DrawingShape findShape(IShapeList shapes) {
        DrawingShape shape = null;

        int count = shapes.size();
        for (int i = 0; i < count; i++) {
            shape = shapes.get(i);

            // Only the low 10 bits of the shape id are compared. For example, id 0x405 matches
            // shapeId 5. The first match wins, and null means none matched.
            if (((int)shape.getId() & 0x3FF) == shapeId) { return shape; }
        }

        return null;
    }

    /**
     * @return shapeId of the shape with comment. Returns <code>-1</code> if there is no shape for the comment.
     */
    public short getShapeId() {
        return shapeId;
    }

    /**
     * Sets the visible flag of the comment.
     * 
     * @param visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Object clone() {
        return new CellCommentInfo(this);
    }

}
