package com.tf.cvcalc.doc;

/**
 * This class describes a cell position associated with a link table (XTI) index.
 */
public class XtiCellRange extends CellRange implements XtiBlock {

    /**
     * The constructor and the setter cast to short, so ids outside the short range wrap.
     */
    private short xtiIndex;

    /**
     * Constructs a new cell range with the given parameters.
     * @param xtiIndex the link id
     * @param row the row index
     * @param col the column index
     */
    public XtiCellRange(int xtiIndex, int row, int col) {
        super(row, col, row, col);
        this.xtiIndex = (short)xtiIndex;
    } // <init>(int,int,int)

    /** Returns the link id for this range. */
    public short getXtiIndex() {
        return xtiIndex;
    }

    /**
     * Sets the link id for this range.
     * 
     * @param xtiId
     *            New link id for this cell range.
     */
    public void setXtiIndex(int xtiId) {
        xtiIndex = (short) xtiId;
    }

    /**
     * returns the first row of the linked entry.
     */
    public int firstRowIn(Workbook doc) {
        // These rows come from the link table entry at this index, not from this cell. The entry
        // must be a LinkEntry.
        return ((LinkEntry) doc.getNameTable().get(getXtiIndex())).getFirstRow();
    }

    /**
     * returns the last row of the linked entry.
     */
    public int lastRowIn(Workbook doc) {
        return ((LinkEntry) doc.getNameTable().get(getXtiIndex())).getLastRow();
    }

    public boolean containsRow(int row, Workbook doc) {
        return firstRowIn(doc) <= row && row <= lastRowIn(doc);
    }

    /**
     * Matches equals: only the link id and the first row and column are compared.
     */
    public boolean sameRange(XtiCellRange aRange) {
        return aRange.getXtiIndex() == getXtiIndex() && aRange.getFirstRow() == getFirstRow()
                && aRange.getFirstColumn() == getFirstColumn();
    }

    /**
     * True when the block has the same link id and covers every row and column of this range.
     */
    public boolean containsBlock(XtiBlock block) {
        return block.getXtiIndex() == getXtiIndex() && block.getFirstColumn() <= getFirstColumn()
                && block.getLastColumn() >= getLastColumn() && block.getFirstRow() <= getFirstRow()
                && block.getLastRow() >= getLastRow();
    }

    /**
     * True when the link id matches and this range's first cell lies inside the given region's
     * rows and columns.
     */
    public boolean containsRegion(XtiBlock aRange) {
        return aRange.getXtiIndex() == getXtiIndex() && colWithin(aRange.getFirstColumn(), aRange.getLastColumn())
                && rowWithin(aRange.getFirstRow(), aRange.getLastRow());
    }

    /**
     * Only the first row is tested; both bounds are inclusive.
     */
    public boolean rowWithin(int startRow, int endRow) {
        int r = getFirstRow();
        return startRow <= r && r <= endRow;
    }

    public boolean colWithin(int startCol, int endCol) {
        int c = getFirstColumn();
        return startCol <= c && c <= endCol;
    }

    /**
     * Determines whether the specified object is equal to the current object.
     *
     * @param  obj An XtiCellRange to be compared with this object.
     * @return <code>true</code> if the objects are equal
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Equality ignores the last row and column.
        if (obj instanceof XtiCellRange) {
            XtiCellRange range = (XtiCellRange)obj;
            return (range.getXtiIndex() == getXtiIndex() && range.getFirstColumn() == getFirstColumn() && range.getFirstRow() == getFirstRow());
        }
        return false;
    } // equals(Object):boolean

    /**
     * Returns a string representation of the object.
     *
     * @return the String representation.
     */
    public String toString() {
        return new StringBuffer().append("xtiIndex = ").append(getXtiIndex()) //$NON-NLS-1$
            .append(", row = ").append(getFirstRow()).append(", col = ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(getFirstColumn()).toString();
    } // toString():String

} // XtiCellRange
