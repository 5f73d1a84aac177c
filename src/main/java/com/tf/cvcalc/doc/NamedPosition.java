/*
 * Holds a label with a starting cell and a size. The row and column are narrowed to byte, so 200
 * wraps to -56, and the width and height lose their fractions.
 */
package com.tf.cvcalc.doc;

public class NamedPosition {
	private byte firstRow;
    private byte firstCol;
    private String label;
    private int width;
    private int height;
	public NamedPosition(int rw, int col, String label, double w, double h) {

		this.firstRow = (byte)rw;
		this.firstCol = (byte)col;
		this.label = label;
		this.width = (int)w;
	    this.height = (int)h;
	}
	
	public byte getFirstRow() {
		return firstRow;
	}
	public byte getFirstCol() {
		return firstCol;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	
	public String toString() {
		return label;
	}
}
