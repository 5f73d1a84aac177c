/*
 * Keeps link entries, each with a first and last row, and rewrites those bounds in place when rows
 * are removed, inserted or moved. toArray casts every item to LinkEntry, so the list must hold
 * only link entries.
 */
package com.tf.cvcalc.doc;

public class RangeList extends com.tf.cvcalc.base.util.ItemList {

    public final int getCount() {
        return size();
    } // getCount():int

    public final LinkEntry[] toArray() {
        int size = getCount();
        com.tf.cvcalc.base.util.ListItem[] obj = getItems();
        LinkEntry[] array = new LinkEntry[size];
        for (int i = 0; i < size; i++) {
            array[i] = (LinkEntry) obj[i];
        }
        return array;
    } // toArray():LinkEntry[]

    /**
     * Rows above the removed one stay put; ranges that contain it shrink by one, and ranges below
     * it move up. Removing 5 turns 3..7 into 3..6, 3..5 into 3..4, 6..8 into 5..7, and 5..5 into
     * -1..-1.
     */
    public void shiftAfterRemove(int index) {
        for (int i=0; i<getCount(); i++) {
            LinkEntry link = (LinkEntry)get(i);
            int fr = link.getFirstRow();
            int lr = link.getLastRow();
            
            if (lr == index) {
                if (fr == lr) {
                    fr = lr = -1; // no need for this object anymore
                } else {
                    lr --;
                }
            } else if (lr > index) {
                if (fr <= index) {
                    lr --;
                } else if (fr > index) { // fr, lr > index
                    fr --;
                    lr --;
                }
            }
            link.setFirstRow(fr);
            link.setLastRow(lr);
       }
    }
    
    /**
     * Bounds at or after index move down one. Example: 2..5 becomes 3..6 when inserting at 2, and
     * 2..6 when inserting at 4.
     * An entry whose CellData in strings is not modified names another workbook and is left.
     */
    public void shiftAfterInsert(int index, SizedBase strings) {
        for (int i=0; i<getCount(); i++) {
            LinkEntry link = (LinkEntry)get(i);
            if (!((CellData) strings.get(link.getLinkIndex())).isModified()) continue;
            int fr = link.getFirstRow();
            int lr = link.getLastRow();
            
            if (index <= fr) fr++;
            if (index <= lr) lr++;
            
            link.setFirstRow(fr);
            link.setLastRow(lr);
        }
    }

    /**
     * Maps an index for a forward move of the row at start to end: the moved row lands on end, and
     * rows after it through end drop by one. Moving 2 to 5 maps 2 to 5, 3 to 2 and 5 to 4.
     */
    private int decrementIndex(int aStartIndex, int aEndIndex, int aTargetIndex) {
        if (aStartIndex <= aTargetIndex && aTargetIndex <= aEndIndex) {        
            if (aTargetIndex == aStartIndex) {   //position shift without conflicting
                aTargetIndex = aEndIndex;
            } else {
                aTargetIndex --;
            }      
        }
        return aTargetIndex;
    }
    
    /**
     * Mirror case for a backward move from start down to end: moving 5 to 2 maps 5 to 2, 2 to 3
     * and 4 to 5.
     */
    private int incrementIndex(int aStartIndex, int aEndIndex, int aTargetIndex) {
        if (aEndIndex <= aTargetIndex && aTargetIndex <= aStartIndex) {           
            if (aTargetIndex == aStartIndex) {   //position shift without conflicting
                aTargetIndex = aEndIndex;
            } else
                aTargetIndex ++;
        }
        return aTargetIndex;
    }
    
    public void moveRange(int aStartIndex, int aEndIndex) {
        for (int i=0; i<getCount(); i++) {
            LinkEntry link = (LinkEntry)get(i);
            int fr = link.getFirstRow();
            int lr = link.getLastRow();
            
            if (fr == lr) {
                if (aStartIndex < aEndIndex) {
                    fr = decrementIndex(aStartIndex, aEndIndex, fr);
                    lr = fr;
                } else {
                    fr = incrementIndex(aStartIndex, aEndIndex, fr);
                    lr = fr;
                }
            } else {
                if (aStartIndex < aEndIndex) {
                    // A range that starts at the moved row and ends at or before the destination
                    // keeps its first row, so moving 2 to 5 turns 2..4 into 2..3.
                    if (!(aStartIndex == fr && aEndIndex >= lr))
                        fr = decrementIndex(aStartIndex, aEndIndex, fr);
                    lr = decrementIndex(aStartIndex, aEndIndex, lr);
                } else {
                    // Likewise, a range that ends at the moved row and starts at or after the
                    // destination keeps its last row, so moving 5 to 2 turns 2..5 into 3..5.
                    if (!(aStartIndex == lr && aEndIndex <= fr))
                        lr = incrementIndex(aStartIndex, aEndIndex, lr);
                    fr = incrementIndex(aStartIndex, aEndIndex, fr);
                }
            }
            link.setFirstRow(fr);
            link.setLastRow(lr);
        }   
    }
}
