/*
 * Stores a link index that never changes and two bound values that setters may rewrite in place
 * after construction. Nothing here checks that first does not exceed last, or that either value is
 * -1 or greater.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ListItem;

/**
 * An entry of the workbook's link table: the index of its CellData in the string table and the
 * first and last sheet it spans (-1 when the sheet was removed).
 */
public class LinkEntry implements ListItem {

    private final int linkIndex;

    private int firstRow;

    private int lastRow;

    public LinkEntry(int linkIndex, int first, int last) {
        this.linkIndex = linkIndex;
        this.firstRow = first;
        this.lastRow = last;
    }

    public final int getLinkIndex() {
        return linkIndex;
    }

    public final int getFirstRow() {
        return firstRow;
    }

    public final void setFirstRow(int value) {
        firstRow = value;
    }

    public final int getLastRow() {
        return lastRow;
    }

    public final void setLastRow(int value) {
        lastRow = value;
    }
}
