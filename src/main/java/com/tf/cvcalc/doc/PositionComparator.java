/*
 * Orders cell ranges by first row, then first column, both ascending; ranges sharing both compare
 * equal, giving top-to-bottom, left-to-right order.
 */
package com.tf.cvcalc.doc;

import java.util.Comparator;

class PositionComparator
	implements Comparator 
{

	PositionComparator()
	{
	}

	public int compare(Object obj1, Object obj2)
	{
		CellRange cr1 = (CellRange)obj1;
		CellRange cr2 = (CellRange)obj2;
		if(cr1.getFirstRow() > cr2.getFirstRow())
			return 1;
		if(cr1.getFirstRow() < cr2.getFirstRow())
			return -1;
		if(cr1.getFirstColumn() > cr2.getFirstColumn())
			return 1;
		if(cr1.getFirstColumn() < cr2.getFirstColumn())
			return -1;
		else
			return 0;
	}
}
