/*
 * Orders cell ranges by first column only, ascending; ranges in the same first column compare
 * equal whatever their rows.
 */
package com.tf.cvcalc.doc;

import java.util.Comparator;

class RowOrderComparator implements Comparator {

    public int compare(Object object, Object object1) {
        CellRange cellrangeObj = (CellRange) object;
        CellRange cellrangeObj1 = (CellRange) object1;
        if(cellrangeObj.getFirstColumn() > cellrangeObj1.getFirstColumn())
            return 1;
        if(cellrangeObj.getFirstColumn() < cellrangeObj1.getFirstColumn())
            return -1;
        else
            return 0;
    }
}
