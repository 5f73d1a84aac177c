package com.tf.cvcalc.doc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.tf.cvcalc.base.util.CloneableObject;

/**
 * Contains a cell's attributes, except for its type, including its
 * value.
 */
public class CellData extends CloneableObject {
	
	/**
	 * After any addName call this holds the number of names; otherwise it is whatever was passed
	 * in (3 by default).
	 */
	private int size;
	
	private SheetNameList style;
	
	private PositionedString formattedText;
	
	private boolean modified = false;
	
	private boolean merged = false;
	
	private boolean hidden = false;
	
	private String [] names;
	
	/** Cache of cell keys, one array per sheet index. */
	private HashMap rangeCache = new HashMap();

	/** Cache of recorded sheet layouts, one per sheet index. */
	private HashMap layoutCache = new HashMap();
	
	/**
	 * Static, so switching recording on or off affects every CellData instance at once.
	 */
	private static boolean recording= false;
	
	/**
	 * Evaluates to 1025 (0x0401).
	 */
	public final static short DEFAULT_FLAGS = (short) (1024 | 1 );
	public final static short DEFAULT_STYLE_FLAGS = 0x3A01;

	/**
	 * Creates a cell data with size 3.
	 */
	public CellData() {
		setSize(3);
	}
	
	/**
	 * set size.
	 * @param size
	 */
	public CellData(int size) {
		setSize(size);
	}

	public CellData(int size1, String value1) {
		setSize(size1);
		formattedText = new PositionedString(value1, null, -1, -1);
	}

	public CellData(int size1, PositionedString formattedValue1) {
		setSize(size1);
		formattedText = formattedValue1;
	}
	
	/**
	 * sets the size.
	 * @param size1
	 */
	public final void setSize( int size1 ) {
		size = size1;
	}
	
	/**
	 * gets the size.
	 * @return size.
	 */
	public final int getSize() {
		return size;
	}
	
	/**
	 * adds a reference to the list of names referencing this cell
	 */
	public int addName(String name) {
		// The array grows by exactly one per call, so size always equals the name count and the
		// return value is the new name's index; a third name returns 2.
		if (names == null) {
			names = new String[1];
			names[0] = name;
			setSize(1);
		} else {
			int asize = names.length;
			
			String [] aArray = new String[asize + 1];
			System.arraycopy(names,0,aArray,0,asize);
			aArray[asize] = name;
			names = aArray;
			setSize(asize + 1);
		}
		return (getSize() - 1);
	}

	/**
	 * Gets the text.
	 * @return the text.
	 */
	public final String getText() {
		return (formattedText != null)? this.formattedText.getText() : null;
	}
	
	/**
	 * Gets the formatted text.
	 * @return the formatted text.
	 */
	public final PositionedString getFormattedText() {
		return formattedText;
	}

	/**
	 * Sets the formatted text.
	 * @param text the formatted text.
	 */
	public final void setFormattedText(PositionedString text) {
		this.formattedText = text;
	}

	/**
	 * tells, if this cell was modified.
	 * @return <code>true</code> if this cell is modified, <code>false</code>
	 * otherwise.
	 */
	public final boolean isModified() {
		return modified;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public final boolean isMerged() {
		return merged;
	}
	
	public final void setMerged(boolean merged) {
		this.merged = merged;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isPlain() {
		return (!isMerged() && !isModified() && !isHidden());
	}
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * returns the name at the given position in the list
	 */
	public final String getName(int pos) {
		// pos must be below the number of names added; with no names set this throws.
		return names[pos];
	}
	
	/**
	 * returns the list of names referencing this cell.
	 */
	public final String[] getNames() {
		return names;
	}
	
	/**
	 * Returns the first match, so a duplicate name is always reported at its earliest position. At
	 * least one name must have been set, since names is read without a null check.
	 */
	public int indexOfName(String name) {
		for (int i=0; i< names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}
	
	public final void setNames(String[] names) {
		this.names = names;
	}
	
	
	/**
	 * Gets the style, creating it on first use.
	 * @return the style.
	 */
	public final SheetNameList getStyle() {
		if (style == null) {
			style = new SheetNameList();
		}
		return style;
	}
	
	
	/**
	 * Replaces any keys recorded earlier for the same sheet index.
	 */
	public void putRanges(CellKey[] ranges1, int sheet) {
		rangeCache.put(new Integer(sheet), ranges1);
	}
	
	
	public CellKey[] getRanges(int sheet) {
		return (CellKey[]) rangeCache.get(new Integer(sheet));
	}
	
	public HashMap getRangeCache() {
		return rangeCache;
	}
	
	/**
	 * Records the values of the given range of a sheet as cell keys and
	 * stores a copy of the range in a new sheet as layout.
	 */
	private void buildRanges(int sheetIndex, Workbook book, int startRow, int endRow, int startCol, int endCol) {
		
		// Without a workbook nothing is recorded, and both caches keep their earlier content for
		// this sheet.
		if (book == null)
			return;
		
		Sheet s = book.getSheet(sheetIndex);
			
		// create new Sheet
		Workbook clone = new Workbook();
		clone.initNumberFormat();
		
		Sheet sheet = new Sheet(clone, sheetIndex);
		
		ArrayList ranges1 = new ArrayList();

		int startColumn = -1;
		int type = -1;
		Object value = null;

		for (int row=startRow; row <=endRow; row++) {
			
			ArrayList values = new ArrayList();
			// The row loop resets type, but startColumn and values carry the open run across
			// columns.
			type = -1;
			
			for (int col=startCol; col <= endCol; col++) {

				if (s.isNumberCell(row, col)) {
					type = CellKind.NUMERIC;
					value = s.getCellObject(row, col);
					sheet.setCellDouble(row, col, s.getCellDouble(row, col), (short)0);
				} else if (s.isTextCell(row, col)) {
					type = CellKind.TEXT;
					value = s.getCellText(row, col);
					// Text goes through the new workbook's own name list, so the layout sheet
					// never refers to strings owned by the source workbook.
					sheet.ensureRow(row).setInteger(col, clone.addNameEntry(new FormattedString((String)value)), (short)0);
				} else if (s.isBooleanKind(row, col)) {
					type = CellKind.BOOLEAN;
					value = s.getCellObject(row, col);
					sheet.setCellBoolean(row, col, s.isBooleanCell(row, col), (short)0);
				} else if (s.isErrorCell(row, col)) {
					type = CellKind.ERROR;
					value = new Integer(s.getRow(row).getByteValue(col));
					sheet.setCellErrorValue(row, col, s.getRow(row).getByteValue(col), (short)0);
				}
				
				if (value != null) {
					if (startColumn == -1) {
						startColumn = col;
					}
					values.add(new RecordedValue(type, value));
					
					value = null;
				}

				if (value == null && startColumn != -1 && values.size() != 0 ) {

					// Key arguments are end column, start column, row. getValues reads them back
					// as getColumn, getRow and getIndex respectively.
					CellKey key = new CellKey(col, startColumn, row, values);
					
					ranges1.add(key);
					values = new ArrayList();
					
					startColumn = -1;
				}

			}

			if (values.size() != 0) {
				CellKey key = new CellKey(endCol, startColumn, row, values);
				values = new ArrayList();
				ranges1.add(key);
			}
			
			// The same Sheet instance is stored on every row, so the cached layout is the one
			// still being filled by later rows.
			putLayout(sheetIndex, sheet);			
			
		}

		int asize = ranges1.size();

		if (asize != 0) {
			
			CellKey[] aArray = new CellKey[ranges1.size()];
			
			for (int i=0; i< aArray.length; i++) {
				aArray[i] = (CellKey) ranges1.get(i);
			}

			putRanges(aArray, sheetIndex);
		} else {
			// An empty range drops stale keys, so getValues falls back to its {0} result instead
			// of returning old values.
			rangeCache.remove(new Integer(sheetIndex));
		}
			
	}
	
	/**
	 * 
	 * @param sheet
	 * @param s
	 */
	public void putLayout(int sheet, com.tf.cvcalc.doc.Sheet s) {
		layoutCache.put(new Integer(sheet), s);
	}
	
	/** 
	 * Returns the recorded values of the given range of a sheet.
	 */
	public Object [][] getValues(int sheetIndex, Workbook book, int startRow, int endRow, int startCol, int endCol) throws IOException {
		Object [][] ret = null;
		
		if (recording) {
			buildRanges(sheetIndex, book, startRow, endRow, startCol, endCol);
		}
		
		// When recording is off, only keys from an earlier recording are read.
		CellKey [] cellkeys = (CellKey []) rangeCache.get(new Integer(sheetIndex));
		
		if (cellkeys == null) {
			// No keys for the sheet yields a 1x1 array holding 0, not an array of the requested
			// size.
			return new Object[][] {{new Integer(0)}};
		}
		
		// One slot per requested cell. Rows 2..4 and columns 1..3 give a 3x3 array, and cell (3,2)
		// lands in [1][1]. Cells with no recorded key stay null.
		ret = new Object[endRow - startRow + 1][endCol - startCol + 1];
		
		for (int r=0; r<ret.length; r++) {
			Arrays.fill(ret[r], null);
		}

		for (int i=0; i<cellkeys.length; i++) {
			CellKey key = cellkeys[i];
			int row = key.getIndex();
			int startcolumn = key.getRow();
			int endcolumn  = key.getColumn();
			
			if (startRow <= row && row <= endRow){
				ArrayList values = key.getEntries();
				
				for (int j=startcolumn; j<endcolumn + 1; j++) {
					
					if (startCol<= j && j <=endCol) {
						// Entries are indexed from the key's start column, so a key starting at
						// column 4 stores column 6 at entry 2.
						RecordedValue o = (RecordedValue) values.get(j-startcolumn);
						ret[row - startRow][j - startCol] = o.getValue();
					}
				}
			}
		}
		
		return ret;
	}

	/** Returns the recorded value of a single cell of a sheet. */
	public Object getValue(int sheetIndex, Workbook wb, int x, int y) throws IOException {

		// x is the row and y the column, as the buildRanges call shows.
		if (recording) {
			buildRanges(sheetIndex, wb, x, x, y, y);
		}
		
		CellKey [] cellkeys = (CellKey []) rangeCache.get(new Integer(sheetIndex));
		
		if (cellkeys == null) {
			// 0 means nothing was recorded for the sheet; null below means the sheet has keys but
			// none covers this cell.
			return new Integer(0);
		}
		
		for (int i=0; i<cellkeys.length; i++) {
			CellKey key = cellkeys[i];
			int row = key.getIndex();
			int startcolumn = key.getRow();
			int endcolumn  = key.getColumn();
			
			if (row == x){
				ArrayList values = key.getEntries();
				
				for (int j=startcolumn; j<endcolumn+1; j++) {
					if (j == y) {
						RecordedValue o = (RecordedValue) values.get(j-startcolumn);
						return o.getValue();
					}
				}
			}
		}
		
		return null;
	}

	public static void setRecording(boolean b) {
		recording = b;
	}
	
	public static boolean isRecording() {
		return recording;
	}
	
	/**
	 * 
	 * @param value
	 */
	public Sheet getLayout(Area3DPtg value, Workbook book, Workbook clone) {
		return resolveLayout(value.getFirstIndex(), book, clone, value.getFirstRow(), value.getLastRow(), value.getFirstColumn(), value.getLastColumn());		
	}

	/**
	 * 
	 * @param sheetIndex
	 * @param book
	 * @param clone
	 * @param startRow
	 * @param endRow
	 * @param startColumn
	 * @param endColumn
	 */
	public Sheet resolveLayout(int sheetIndex, Workbook book, Workbook clone, int startRow, int endRow, int startColumn, int endColumn) {
		
		// clone is the linked workbook as read in, so recording starts with it.
		if (clone != null) {
			setRecording(true);
		}
		if (recording) {
			// Records from clone but looks the layout up through book.
			buildRanges(sheetIndex, clone, startRow, endRow, startColumn, endColumn);
		}
		
		return findLayout(sheetIndex, book);
		
	}

	/**
	 * 
	 * @param sheet
	 * @return
	 */
	public Sheet findLayout(int sheet, Workbook wb) {
		
		if (isModified()) {
			// A modified cell bypasses the cache and uses the live sheet. Otherwise the result is
			// null when nothing was recorded for that sheet.
			return wb.getSheet(sheet);
		}
		
		return (this.layoutCache != null)? (Sheet) this.layoutCache.get(new Integer(sheet)) : null;
	}
	
	public final Object clone() {
		// Only size and formattedText carry over, and the PositionedString is shared, not copied.
		// Names, flags and both caches start fresh.
		return new CellData(this.size, this.formattedText);
	}
	
	public boolean equals(Object obj) {
		
		// Two hidden cells count as having equal text whatever their text is. The merged, hidden
		// and modified flags must match in every case.
		CellData o = (CellData)obj;
		
		/* check if text of both values are equal */
		boolean valuesAreEqual = ((o.getFormattedText() == null && this.getFormattedText() == null)
				|| (o.isHidden() && this.hidden) || (o.getFormattedText() != null && this.getFormattedText() != null && o.getText().equals(this.getText())) )
				&& (o.isMerged() == this.merged)
				&& (o.isHidden() == this.hidden)
				&& (o.isModified() == this.modified); 

		if (valuesAreEqual) {
			return true;
		}
		
		return false;
		
	}
}
