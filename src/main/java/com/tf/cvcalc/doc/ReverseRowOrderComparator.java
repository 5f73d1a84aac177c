/*
 * Swaps the arguments passed to a PositionComparator, which gives exactly the reverse of its
 * ordering.
 */
package com.tf.cvcalc.doc;

import java.util.Comparator;

/**
 * The reverse of PositionComparator: first row, then first column, descending.
 */
class ReverseRowOrderComparator implements Comparator
{
	private final PositionComparator order = new PositionComparator();

	public int compare(Object obj1, Object obj2)
	{
		return order.compare(obj2, obj1);
	}
}
