/*
 * Declares the row and column bounds of a cell range, and tests for overlap with another range, a
 * selection or a region.
 */
package com.tf.cvcalc.doc;

public interface RangeBounds {


	public int getFirstRow();
	
	public int getLastRow();
	
	public int getFirstColumn();
	
	public int getLastColumn();
	
	boolean intersects(RangeBounds other);
	
	public boolean intersectsSelection(Selection sel);
	
	public boolean intersectsRegion(Region region);
}
