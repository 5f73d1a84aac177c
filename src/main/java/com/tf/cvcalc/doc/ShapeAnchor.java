package com.tf.cvcalc.doc;

import com.tf.drawing.IShapeAnchor;
import com.tf.drawing.IShapeList;
import com.tf.drawing.PropertyKey;
import com.tf.drawing.Shape;

/**
 * ShapeAnchor decides where to paint a shape.
 * 
 * In calc's layout, the location and bounds where to paint a shape are 
 * determined by their location coordinate.
 */
public class ShapeAnchor implements IShapeAnchor {

	public static final PropertyKey rotatedBoundsKey = 
		new PropertyKey("Calc", "rotatedBounds");
	
	public static final PropertyKey groupBoundsKey = 
			new PropertyKey("Calc", "groupBounds");
	
	public static final PropertyKey shapeLocationKey =
			new PropertyKey("Calc", "shapeLocation");
	
	public static final int KIND_NONE = 0;
	public static final int KIND_ROW = 1;
	public static final int KIND_COLUMN = 2;
	public static final int KIND_CELL = 3;

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// member variables
	//

	/** a dirty flag */
	private boolean dirty = false;

	/** a Sheet (for measurement) */
	private Sheet layout;

	/** the shape anchor location. */
	private CellBounds location;

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// construction
	//
	
	/**
	 * Constructor of ShapeAnchor.
	 * @param layout A Sheet which is used for measurement.
	 * @param location The cell based bounds.
	 */
	public ShapeAnchor(Sheet layout, CellBounds location) {
		
		this.layout = layout;
		this.location = location;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	// implementation
	//
	
	public void copyFrom(IShapeAnchor copy) {
		
		// The location object is shared with copy, not duplicated, and this anchor keeps its own
		// layout.
		this.location = ((ShapeAnchor) copy).location;
		markClean();
	}
	
	public boolean isEqualTo(IShapeAnchor obj) {

	    CellBounds l = ((ShapeAnchor) obj).location;

	    // True for overlapping locations, not only identical ones.
	    return this.location.intersects(l);
	}

	/**
	 * Compare shape locations.
	 * @param anchor The location to compare.
	 * @return If this location contains the anchor's location it returns true, otherwise false.
	 */
	public boolean isSameLocation(ShapeAnchor anchor) {
		
		if(anchor == null) return false;
		
	    CellBounds l = anchor.location;

	    // Containment is not symmetric: a.isSameLocation(b) can be true while b.isSameLocation(a)
	    // is false.
	    return this.location.contains(l);
	}

	public Object clone() {
	    
	    // Shares the layout and location objects with this anchor.
	    return new ShapeAnchor(layout, location);
	}

	public void markClean() {
	    
	    dirty = false;
	}
	
	/**
	 * Detect the x-coordinate in pixels from a given 1024th data. The dimension is a pixel.
	 * If the anchor1 value is grater than anchor2, then the result is always negative value.
	 * So, when this function uses for measuring the size, the return value has to be enclosed by math.abs.
	 * @param anchor1 The first cell index.
	 * @param anchor2 The second cell index.
	 * @param offsetX The 1024th data. It determine where in the second cell, the pixel will be.
	 * @param sheet The sheet to get the length of each cells.
	 * @param zoom The zoom ratio.
	 * @return The pixel value of x-coordinate for the current cell and offset data.
	 */
	public static int toPixelX(int anchor1, int anchor2, int offsetX, Sheet sheet, float zoom) {
		
		return (int) Math.round(ShapeAnchor.toPixelXExact(anchor1, anchor2, offsetX, sheet, zoom));
	}
	
	/**
	 * The same with the above 'toPixelX' method without fractional value conversion. See also the comment.
	 */
	public static double toPixelXExact(int anchor1, int anchor2, int offsetX, Sheet sheet, float zoom) {
		
		int l = sheet.getColumnsWidthZoomed(Math.min(anchor1, anchor2), Math.max(anchor1, anchor2), zoom);

		if(anchor1 > anchor2) l *= -1;
		
		// The offset is a fraction of anchor2's own column. Offset 512 in a 64-pixel column adds
		// 32 pixels, on top of the span that is negated when anchor1 > anchor2.
		return l + (sheet.getRowInfo().getScaledWidth(anchor2, zoom) * offsetX) / 1024D;
	}
	
	
	/**
	 * Detect the y-coordinate in pixels from a given 256th data. The dimension is a pixel.
	 * If the anchor1 value is grater than anchor2, then the result is always negative value.
	 * So, when this function uses for measuring the size, the return value has to be enclosed by math.abs.
	 * @param anchor1 The first cell index.
	 * @param anchor2 The second cell index.
	 * @param offsetY The 256th data. It determine where in the second cell, the pixel will be.
	 * @param sheet The sheet to get the length of each cells.
	 * @param zoom The zoom ratio.
	 * @return The pixel value of y-coordinate for the current cell and offset data.
	 */
	public static int toPixelY(int anchor1, int anchor2, int offsetY, Sheet sheet, float zoom) {
		
		return (int) Math.round(ShapeAnchor.toPixelYExact(anchor1, anchor2, offsetY, sheet, zoom));
	}
	
	/**
	 * The same with the above 'toPixelY' method without fractional value conversion. See also the comment.
	 */
	public static double toPixelYExact(int anchor1, int anchor2, int offsetY, Sheet sheet, float zoom) {
		
		int y = sheet.getRowsHeightFor(Math.min(anchor1, anchor2), Math.max(anchor1, anchor2), zoom, true);
		
		if(anchor1 > anchor2) y *= -1;
		
		// The offset is in 256ths of anchor2's row height. Offset 128 in a 20-pixel row adds 10
		// pixels.
		return y + (sheet.computeRowHeight(anchor2, zoom, true) * offsetY) / 256D;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// private operations
	//
	
	/**
	 * Converts a pixel offset within a column to a 1024th cell length coordinate.
	 * @param index The cell position zero based index
	 * @param offset The cell offset in pixels
	 * @param sheet The corresponding Sheet
	 * @return The offset in 1024th of the column width.
	 */
	private static short toRelativeX(int index, int offset, Sheet sheet, float zoom) {
		
		double width = sheet.getRowInfo().getScaledWidth(index, zoom);
		
		// Clamping keeps the result in 0..1024. 30 pixels of a 60-pixel column gives 512. For a
		// zero-width column the 0/0.0 division is NaN, which casts to 0.
		if(offset < 0) offset = 0;
		if(offset > width) offset = (int) width;
		
		return (short) (int) ((offset * 1024) / width + 0.5D);
	}
	
	/**
	 * Converts a pixel offset within a row to a 256th cell length coordinate.
	 * @param index The cell position zero based index
	 * @param offset The cell offset in pixels
	 * @param sheet The corresponding Sheet
	 * @return The offset in 256th of the row height.
	 */
	private static short toRelativeY(int index, int offset, Sheet sheet, float zoom) {
		
		double height = sheet.computeRowHeight(index, zoom, true);

		// Clamping keeps the result in 0..256. 5 pixels of a 20-pixel row gives 64.
		if(offset < 0) offset = 0;
		if(offset > height) offset = (int) height;

		return (short) (int) ((offset * 256) / height + 0.5D);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// public static operations
	//
	
	/**
	 * Resolves the row and the offset within it for a pixel distance.
	 * @param sheet The sheet used for measuring length.
	 * @param zoom The zoom ratio in float.
	 * @param y The beginning row.
	 * @param dy The length between span region
	 * @param result To store the row is stored in result[0] and the offset is stored in result[1].
	 */
	public static void resolveRow(Sheet sheet, float zoom, int y, int dy, int[] result) {

	    int i, length, dLength, absDy;
	    int startRow;

		// Moving upward starts at the row above y. With y = 0 there is no such row, so y is
		// returned with offset 0.
		startRow = (dy >= 0)? y : y - 1;

		if(startRow < 0) {
			result[0] = y;
			result[1] = 0;
			return;
		}

	    // length holds the height summed before row i, dLength the height including it. The walk
	    // stops once dLength exceeds |dy|. With 20-pixel rows, y = 5 and dy = 50, it ends on row 7
	    // with 10 pixels left, stored as 128.
	    for (i = startRow, length = 0, dLength = sheet.computeRowHeight(startRow, zoom, true), absDy = Math.abs(dy); dLength <= absDy; dLength += sheet.computeRowHeight(i, zoom, true)) {
	    	
	        i += (dy >= 0)? +1 : -1;
	        if (i < 0) {
	            i = 0;
	            break;
	        } else if (i > CellRange.MAX_ROW) {
	            i = CellRange.MAX_ROW;
	            break;
	        }
	        length = dLength;
	        
			// if it is rationally represented ending cell, then we should break here.
			SheetCells cell = sheet.getRow(i);
			// On an exact boundary, a hidden row stops the walk so the result does not move past
			// it.
			if(dLength == absDy && cell != null && cell.getFormats().isHidden()) break;
	    }

	    result[0] = i;
	    // Going up, dLength + dy is the distance from the top of row i. y = 5 and dy = -30 with
	    // 20-pixel rows gives row 3 with offset 10 pixels.
	    result[1] = toRelativeY(i, (dy >= 0)? dy-length : dLength + dy, sheet, zoom);
	}

	// see resolveRow
	public static void resolveColumn(Sheet sheet, float zoom, int x, int dx, int[] result) {
	    
	    int i, length, dLength, absDx;
	    int startCol;
	    
		startCol = (dx >= 0)? x : x - 1;
	
		if(startCol < 0) {
			result[0] = x;
			result[1] = 0;
			return;
		}

	    for (i = startCol, length = 0, dLength = sheet.getRowInfo().getScaledWidth(startCol, zoom), absDx = Math.abs(dx); dLength <= absDx; dLength += sheet.getRowInfo().getScaledWidth(i, zoom)) {
	        
	        i += (dx >= 0)? +1 : -1;
	        if (i < 0) {
	            i = 0;
	            break;
	        } else if (i > CellRange.MAX_COLUMN) {
	            i = CellRange.MAX_COLUMN;
	            break;
	        }
	        length = dLength;

			// if it is rationally represented ending cell, then we should break here.
			OutlineCell cell = sheet.getRowInfo().findEntry(i);
			if(dLength == absDx && cell != null && cell.isHidden()) break;
	    }
	    
	    result[0] = i;
	    result[1] = toRelativeX(i, (dx >= 0)? dx-length : dLength + dx, sheet, zoom);
	}

	public String toString() {
	    
	    return location.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// getters
	//
	
	public CellBounds getLocation() {
		return location;
	}
	
	/**
	 * @param shapes
	 * @param s
	 * @return the largest row end and column end of the shapes not anchored to a cell.
	 */
	public final static int[] getMaxExtent(IShapeList shapes, Sheet s) {

		int maxX = -1;
		int maxRowEnd = -1;

		int maxY = -1;
		int maxColEnd = -1;
		
		int count = shapes.size();
		
		for (int i=0; i < count; i++) {
			Shape shape = shapes.get(i);
			
			// skip if it's anchored to a cell.
			if(s.getCellStyles().getAnchor(shape) != null) continue;
			
			// Any shape that is not cell-anchored must carry a ShapeAnchor, or this cast fails.
			ShapeAnchor anchor = (ShapeAnchor)shape.getAnchor();
			CellBounds b = anchor.getLocation();
			
			// look at the shape's right bottom corner.
			int t = b.getColEnd();
			if(t > maxColEnd) maxColEnd = t;
			
			t = b.getRowEnd();
			if(t > maxRowEnd) maxRowEnd = t;
		}
		
		// Row end comes first, then column end. Both stay -1 when there are no shapes or every
		// shape is cell-anchored.
		return new int[] {maxRowEnd, maxColEnd};
	}
}
