/*
 * Holds a mutable row and column pair that marks one cell's position. equals and hashCode both use
 * the two fields, so locations with the same indices match as map or set keys. isInvalid tests the
 * pair against the CellRange limits.
 */
package com.tf.cvcalc.doc;

/**
 * The Calc View Cell Location class.<p>
 * 
 * Holds a row and a column of a cell for view management.
 */
public class CellLocation implements Cloneable {
    
    private int row;
    private int column;
    
    public CellLocation(int row, int column) {
        
        this.setRow(row);
        this.setColumn(column);
    }
    
    public int getRow() {
        return row;
    }
    
    public int getColumn() {
        return column;
    }
    
    public void setRow(int row) {
        this.row = row;
    }
    
    public void setColumn(int column) {
        this.column = column;
    }
    
    public String toString() {
        return new StringBuffer("[CVLocation] R:")
            .append(row)
            .append(" C:")
            .append(column)
            .toString();
    }
    
    /**
     * Object.clone makes a field copy; because the class implements Cloneable the checked
     * exception is not expected and is rethrown unchecked.
     */
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("CVLocation Clone Failed");
        }
    }
    
    public boolean equals(Object obj) {
    	
    	if (obj instanceof CellLocation) {
    		CellLocation loc = (CellLocation) obj;
        	return this.row == loc.row && this.column == loc.column;
    	}
    	return false;
    }
    
    /**
     * Row 1, column 0 gives 255, the same as row 0, column 255, so distinct locations can share a
     * hash.
     */
    public int hashCode() {
    	return (row * 0xFF) + column;
    }

	/**
	 * Indices equal to CellRange.MAX_ROW or MAX_COLUMN still count as valid.
	 */
	public final boolean isInvalid() {

		if(row < 0 || row > CellRange.MAX_ROW) {
			return true;
		}

		if(column < 0 || column > CellRange.MAX_COLUMN) {
			return true;
		}

		return false;
	}
	

}
