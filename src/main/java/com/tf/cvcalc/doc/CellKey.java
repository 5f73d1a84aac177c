package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * A key made of a column, a row, an index and a list of entries.
 * Two keys are equal when all of these are equal.
 */

public class CellKey {
	
	/** key index */	
	private int  index;
	
	/** column of the key */
	private int column;
	
	/** row of the key */
	private int row;
	
	/** ArrayList containing the entries */
	private ArrayList entries;
	
	/**
	 * @param column the column of the key.
	 * @param row the row of the key.
	 * @param index the index of the key.
	 * @param entries the ArrayList containing the entries
	 */
	
	public CellKey(int column, int row, int index, ArrayList entries) {
		this.column = column;
		this.row = row;
		this.index = index;
		// The list is stored by reference, so later changes to it change the result of equals.
		this.entries = entries;
	}
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * @return Returns the row.
	 */
	public int getRow() {
		return row;
	}
	
	/*
	 * @return Returns the column.
	 */
	public int getColumn() {
		return column;
	}
		
	/*
	 * @return Returns the entries.
	 */
	public ArrayList getEntries() {
		return entries;
	}
	
	/**
	 * The argument is cast without a type check, so a null or a non-CellKey argument throws. The
	 * entries lists must match element by element, in order.
	 */
	public boolean equals(Object o) {
		CellKey cKey = (CellKey)o;

		if (cKey.index != this.index)
			return false;	

		if (cKey.row != this.row)
			return false;
	
		if (cKey.column != this.column)
			return false;
		
		if (!cKey.entries.equals(this.entries))
			return false;
			
		return true;
	}

	/** Built from the same fields as equals, so equal keys hash alike. */
	public int hashCode() {
		return ((index * 31 + row) * 31 + column) * 31 + (entries == null ? 0 : entries.hashCode());
	}

}
