/*
 * Holds an ordered array of CellRange objects that together describe a cell selection, plus the
 * operations that reshape, query and serialize it. The single-range setters leave exactly one
 * range, reusing the existing object when there is already exactly one. The append methods grow
 * the array by one through resize and then fill the new slot, which stays null until a set or copy
 * method writes it. mergeFrom and unionInto collapse every range into one. toBytes and parse
 * convert between the array and a length-prefixed token stream of ref and area tokens joined by
 * byte 16 separators; parse checks the whole stream in one pass before it reads any coordinates.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.formula.FormulaWriter;
import com.tf.cvcalc.doc.formula.FormulaTokenKinds;

public class RangeArray implements CellFormatProvider, Cloneable {

	/**
	 * Index 0 is special: mergeFrom widens it in place, and toBytes and boundingRange start from
	 * it, so those methods need at least one range.
	 */
	private CellRange[] ranges;

	
	//The constructor.

	/**
	 * Create an instance with no bound.
	 */
	public RangeArray() {
		// An empty array rather than null lets size() return 0 and lets the loops run zero times.
		ranges = new CellRange[0];
	}

	public RangeArray(int row, int col){
		// ranges is still null here, so setCell takes its allocating branch.
		setCell(row, col);
	}

	public RangeArray(CellRange range) {
		// Only the four bounds are used; the given range object itself is not kept.
		setArea(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
	}

	public RangeArray(CellRange[] range) {
		// The array is stored as passed, so later writes through either reference are shared.
		setRanges(range);
	}
	
	/**
	 * The offset may be negative; for example, rows 2..5 with offset 3 become 5..8.
	 */
	public final void shiftRows(int offset){
		int length = ranges.length;
		for (int i = 0; i < length; i++){
			ranges[i].setRows(ranges[i].getFirstRow() + offset, ranges[i].getLastRow() + offset); 
		}
	}
	
	public final void shiftColumns(int offset){
		int length = ranges.length;
		for (int i = 0; i < length; i++){
			ranges[i].setColumns(ranges[i].getFirstColumn() + offset, ranges[i].getLastColumn() + offset);
		}
	}

	public void setCell(int row, int col) {
		// With exactly one range, its object is updated in place, and anyone else holding that
		// CellRange sees the change; any other size replaces the array.
		if (ranges == null || size() > 1 || size() == 0) {
			ranges = new CellRange[1];
			ranges[0] = new CellRange(row ,col ,row, col);
		} else {
			ranges[0].setBounds(row, col, row, col);
		}
	}

	public void setArea(int row1, int col1, int row2, int col2) {
		if (ranges == null || size() > 1 || size() == 0) {
			ranges = new CellRange[1];
			ranges[0] = new CellRange(row1, col1, row2, col2);
		} else {
			ranges[0].setBounds(row1, col1, row2, col2);
		}
	}

	public void setAreaFormat(boolean rowRel1, int row1, boolean colRel1,
			int col1, boolean rowRel2, int row2, boolean colRel2, int col2) {
		if (ranges == null || size() > 1 || size() == 0) {
			ranges = new CellRange[1];
			ranges[0] = new CellRange(rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
		} else {
			ranges[0].setBoundsWithFlags(rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
		}
	}

	public void setRanges(CellRange[] range) {
		ranges = range;
	}

	public void addRange(CellRange range) {
		// The clone is stored, so later changes to the argument object do not reach this array.
		resize(size() + 1);
		copyRangeAt(size() - 1, range);
	}

	public void addRangeIfAbsent(CellRange range) {
		// The duplicate test uses CellRange.equals and scans the ranges linearly.
		if (indexOf(range) == -1) {
			addRange(range);
		}
	}

	public void appendCell(int row, int col) {
		resize(size() + 1);
		setCellCoords(size() - 1, row, col);
	}

	public void appendCellWithFlag(int row, int col,boolean flag) {
		resize(size() + 1);
		setCellCoords(size() - 1, row, col);
		// A set flag makes containsCell skip this range.
		getRange(size() - 1).setFlag(flag);
	}
	
	public void appendArea(int row1, int col1, int row2, int col2) {
		resize(size() + 1);
		setRangeAt(size() -1, row1, col1, row2, col2);
	}


	public void appendAreaFormat(boolean rowRel1, int row1, boolean colRel1,
			int col1, boolean rowRel2, int row2, boolean colRel2, int col2) {
		resize(size() + 1);
		setRangeAtFormat(size() -1, rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
	}

	public void removeRange(int index) {
		// index must be in 0..size()-1; for example, with size 4 and index 1, slot 0 is kept and
		// slots 2 and 3 move to 1 and 2.
		CellRange[] c = new CellRange[size() - 1];
		System.arraycopy(ranges, 0, c, 0, index);
		System.arraycopy(ranges, index + 1, c, index, size() - 1 - index);
		ranges = c;
	}

	public final int size() {
		return ranges.length;
	}

	public final void resize(int length) {
		// The new slots are null; a length below size() makes arraycopy throw, because all old
		// elements are copied.
		CellRange[] c = new CellRange[length];
		System.arraycopy(ranges, 0, c, 0, ranges.length);
		ranges = c;
	}

	public final CellRange getRange(int index) {
		return ranges[index];
	}

	public final void setCellCoords(int index, int row, int col) {
		// A null slot, as left by resize, gets a new object; otherwise the existing one is
		// overwritten.
		if (ranges[index] == null) {
			ranges[index] = new CellRange(row, col, row, col);
		} else {
			ranges[index].setBounds(row, col, row, col);
		}
	}

	public final void setRangeAt(int index, int row1, int col1, int row2, int col2) {
		if (ranges[index] == null) {
			ranges[index] = new CellRange(row1, col1, row2, col2);
		} else {
			ranges[index].setBounds(row1, col1, row2, col2);
		}
	}

	public final void setRangeAtFormat(int index, boolean rowRel1, int row1, boolean colRel1,
		int col1, boolean rowRel2, int row2, boolean colRel2, int col2) {
		if (ranges[index] == null) {
			ranges[index] = new CellRange(rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
		} else {
			ranges[index].setBoundsWithFlags(rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
		}
	}

	public final void copyRangeAt(int index, CellRange cr) {
		ranges[index] = (CellRange)cr.clone();
	}

	public final CellRange[] getRanges() {
		return ranges;
	}

	public final void replaceRanges(CellRange[] value) {
		ranges = value;
	}

	public final boolean containsCell(int row, int col) {
		// Flagged ranges never count as containing the cell.
		for (int i = ranges.length - 1; i > -1 ; i--) {
			if (ranges[i].isFlagSet() == false) {
				if (ranges[i].contains(row, col)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean hasOverlap() {
		boolean overlap = false;
		
		for(int i=0; i< ranges.length; i++){
			// Starting j at i and skipping i == j tests each unordered pair once; the scan stops
			// at the first intersection.
			for (int j = i; j < ranges.length; j++){
				if (i == j) continue;
				
				overlap = ranges[i].intersects(ranges[j]);
				
				if(overlap) return overlap; 
			}
		}
		
		return overlap;
	}

	// The first range is widened to cover all ranges of this array and of the region.
	public final void mergeFrom(CellRegion region) {
		// Requires at least one range; range 0 absorbs the others in place before setArea shrinks
		// the array to that one range.
		for (int i = 1; i < this.size(); i++){
			this.getRange(0).setUnion(this.getRange(0), this.getRange(i));
		}
		for (int i = 0; i < region.size(); i++) {
			this.getRange(0).setUnion(this.getRange(0), region.getRange(i));
		}
		this.setArea(getRange(0).getFirstRow(),
				getRange(0).getFirstColumn(),
				getRange(0).getLastRow(),
				getRange(0).getLastColumn());
	}

	/**
	 * rec is widened in place, so the caller's object changes too, and this array ends with one
	 * range that has rec's bounds.
	 */
	public final void unionInto(CellRange rec) {
		for (int i = 0; i < this.size(); i++) {
			rec.setUnion(rec, this.getRange(i));
		}
		this.setArea(rec.getFirstRow(), rec.getFirstColumn(), rec.getLastRow(), rec.getLastColumn());
	}

	public final CellRange boundingRange() {
		// Works on a clone so that include does not alter range 0; it needs a non-empty array.
		CellRange dest = (CellRange)this.getRange(0).clone();
		for (int i = this.size() - 1; i > 0; i--) {
			dest.include(this.getRange(i));
		}
		return dest;
	}

	public final void appendAll(CellRegion r) {
		// start is read before resize so that the copies go after the existing ranges.
		int start = this.size();
		resize(this.size() + r.size());
		for (int i = 0; i < r.size(); i++) {
			copyRangeAt(start + i, r.getRange(i));
		}
	}

	public final void appendRange(CellRange otherRng) {
		resize(size() + 1);
		// Unlike addRange, only the four bounds are copied, not flags.
		setRangeAt(size() -1, otherRng.getFirstRow(), otherRng.getFirstColumn(), otherRng.getLastRow(), otherRng.getLastColumn());
	}
	
	public final void exportTo(CellRegion region) {
		// The region receives its own clones, so later edits on either side stay separate.
		CellRange[] copy = new CellRange[ranges.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = (CellRange)ranges[i].clone();
		}
		region.setRanges(copy);
	}

	public Object clone() {
		// Each element is cloned, so the copy shares no CellRange with this array.
		CellRange[] r = new CellRange[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			r[i] = (CellRange)ranges[i].clone();
		}
		return new RangeArray(r);
	}

	public boolean equals(Object cmpObj) {
		if (cmpObj instanceof RangeArray == false) {
			return false;
		}
		RangeArray c = (RangeArray) cmpObj;
		if (c.size() != size()) {
			return false;
		}
		// The comparison depends on order: the same ranges in another order are not equal.
		for (int i = ranges.length - 1; i > -1 ; i--) {
			if (ranges[i].equals(c.getRange(i)) == false) {
				return false;
			}
		}
		return true;
	}

	public int minRow() {
		if (ranges.length == 0) {
			// An empty array gives -1; otherwise the result starts at MAX_ROW and only decreases.
			return -1;
		}
		int result = CellRange.MAX_ROW;
		for (int i = 0; i < ranges.length; i++) {
			result = Math.min(result, ranges[i].getFirstRow());
		}
		return result;
	}

	public int maxRow() {
		if (ranges.length == 0) {
			return -1;
		}
		// Starting at 0 works because the maximum of any last row replaces it.
		int result = 0;
		for (int i = 0; i < ranges.length; i++) {
			result = Math.max(result, ranges[i].getLastRow());
		}
		return result;
	}

	public int minColumn() {
		if (ranges.length == 0) {
			return -1;
		}
		int result = CellRange.MAX_COLUMN;
		for (int i = 0; i < ranges.length; i++) {
			result = Math.min(result, ranges[i].getFirstColumn());
		}
		return result;
	}

	public int maxColumn() {
		if (ranges.length == 0) {
			return -1;
		}
		int result = 0;
		for (int i = 0; i < ranges.length; i++) {
			result = Math.max(result, ranges[i].getLastColumn());
		}
		return result;
	}

	//Pack the cell ranges to tokens.
	public final byte[] toBytes(Workbook book) {
		FormulaWriter writer = new FormulaWriter(book);
		// room for the length of the token stream
		writer.skip(2);
		int l = size();
		
		writer.writeRange((byte) 0, getRange(0));
		
		for (int i = 1; i < l; i++) {
			writer.writeRange((byte) 0, getRange(i));
			// Each range after the first is followed by byte 16, so three ranges give range,
			// range, 16, range, 16.
			writer.writeByte((byte) 16);
		}
		int size = writer.getPosition();
		
		writer.setPosition(0);
		// The stored length excludes the two prefix bytes.
		writer.writeShort((short)(size - 2));
		
		byte[] result = new byte[size];
		// The buffer may be larger than what was written, so only size bytes are copied.
		System.arraycopy(writer.getBuffer(), 0, result, 0, size);
		
		return result;
	}

	public final static CellRegion parse(Workbook book, byte[] bytes) {
		FormulaWriter fw = new FormulaWriter(book, bytes);
		// size is the end position, including the two prefix bytes.
		int size = fw.readShort() + 2;
		// a union token needs a range just before it, a range needs a union or the start before it
		boolean unionAllowed = false;
		boolean rangeAllowed = true;
		int rangeCount = 1;

		byte token = fw.readByte();
		if (FormulaTokenKinds.isRef(token)) {
			fw.skip(8); //move the cursor.
		} else if (FormulaTokenKinds.isArea(token)) {
			fw.skip(16);
		} else {
			return null;
		}

		// Accepts streams in the shape that toBytes writes: after the first range, unionAllowed is
		// still false, so a 16 immediately after it returns null, while range, range, 16, range,
		// 16 passes.
		while (fw.getPosition() < size) {
			token = fw.readByte();
			if (!(FormulaTokenKinds.isRef(token) || FormulaTokenKinds.isArea(token))) {
				if (token == 16) {
					if (!unionAllowed) {
						return null;
					}
					rangeAllowed = true;
					unionAllowed = false;
				} else {
					return null;
				}
			} else {
				if (!rangeAllowed) {
					return null;
				}
				unionAllowed = true;
				rangeAllowed = false;
				if (FormulaTokenKinds.isRef(token)) {
					fw.skip(8);
				} else {
					fw.skip(16);
				}
				// The count starts at 1 because the first range was checked above.
				rangeCount++;
			}
		}
		//Read the stream.
		CellRegion result = new CellRegion();
		// The slots stay null until setCellCoords or setRangeAt fills them in the second pass.
		result.resize(rangeCount);

		int index = 0;
		
		//Move back to the first token.
		fw.setPosition(2);
		//First range.
		token = fw.readByte();
		if (FormulaTokenKinds.isRef(token)) {
			int row, col;
			row = fw.readCoordinate();
			col = fw.readCoordinate();
			result.setCellCoords(index++, row, col);
		} else {
			int col1, row1, col2, row2;
			// Area coordinates are read as both rows and then both columns, and reordered for
			// setRangeAt.
			row1 = fw.readCoordinate();
			row2 = fw.readCoordinate();
			col1 = fw.readCoordinate();
			col2 = fw.readCoordinate();
			result.setRangeAt(index++, row1, col1, row2, col2);
		}
		while (fw.getPosition() < size) {
			token = fw.readByte();
			// Separators carry no coordinates and are already checked, so they are skipped.
			if (token == 16) continue;
			if (FormulaTokenKinds.isRef(token)) {
				int row, col;
				row = fw.readCoordinate();
				col = fw.readCoordinate();
				result.setCellCoords(index++, row, col);
			} else {
				int row1, col1, row2, col2;
				row1 = fw.readCoordinate();
				row2 = fw.readCoordinate();
				col1 = fw.readCoordinate();
				col2 = fw.readCoordinate();
				result.setRangeAt(index++, row1, col1, row2, col2);
			}
		}
		
		return result;
	}

	public final int indexOf(CellRange ref) {
		int n = size();
		CellRange range;
		
		for (int i = 0; i < n; i++) {
			range = getRange(i);
			if (range.equals(ref))
				return i;
		}
		
		return -1;
	}
	
	public final void applyFlag(boolean value) {
		// Setting true makes containsCell ignore every range.
		for (int i = ranges.length - 1; i > -1; i--) {
			ranges[i].setFlag(value);
		}
	}
}
