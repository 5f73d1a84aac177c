package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * This class provides utility function to calculate border area.<br>
 * Find property higher than a border in neighbor row/column.
 */
public class BorderCalculator implements ThemeConstants {

    /**
     * Sheet read by the methods without a sheet argument; the methods that take a sheet use that
     * argument instead.
     */
    protected Sheet sheet;
    
    public BorderCalculator(Sheet sheet) {
        this.sheet = sheet;
    }
    
	/**
	 * Returns the outline runs around range, along rows when rows is true and along columns
	 * otherwise. The range is first widened outward to the nearest missing or level-0 entry. Every
	 * existing entry in the widened span is then marked with its level, and the flag map groups
	 * the marks into ranges. An empty list is returned when hasBorderInRange finds nothing.
	 */
	public ColumnSpanList extractBorders(CellRange range, boolean rows) {
		if (!hasBorderInRange(range, rows))
			return new ColumnSpanList();
				
		if (rows) {
			int firstRow = range.getFirstRow();
			int lastRow = range.getLastRow();
			SheetCells currRow = null;
			int first = 0;
			// Walking toward row 0, a missing row sets first and stops the walk; otherwise each
			// level-0 row lowers first. For example, firstRow 5 with rows 3..5 at levels 0,1,1 and
			// row 2 missing gives first = 2. With no gap and no level-0 row, first stays 0.
			for (int i = firstRow; i >= 0; i--) {					
				currRow = sheet.getRow(i);
				if (currRow == null) {
					first = i;
					break;
				}
				if (currRow.getFormats().getLevel() == 0)
					first = i;	
			}

			// Kept when the walk reaches row 65535 without meeting a missing or level-0 row.
			int last = CellRange.MAX_ROW;
			// Mirror of the walk above, toward higher rows. A level-0 row raises last; a missing
			// row sets last and stops the walk.
			for (int i = lastRow; i < 65536; i++) {					
				currRow = sheet.getRow(i);
				if (currRow == null) {
					last = i;
					break;
				}
				if (currRow.getFormats().getLevel() == 0)
					last = i;	
			}			
			CellFlagMap flagMap = new CellFlagMap(sheet, 9, rows, false); 
			// Missing rows inside first..last are left unmarked.
			for (int i = first; i <= last; i++) {
				currRow = sheet.getRow(i);
				if (currRow != null)
					flagMap.markRun(i, currRow.getFormats().getLevel());	
			}	
		
			flagMap.collectRanges();
			return flagMap.getRanges();
			
		} else {
			int firstColumn = range.getFirstColumn(); 
			int lastColumn = range.getLastColumn();
			OutlineCell outline = null;
			ColumnFormatTable columnTable = sheet.getRowInfo();			
			
			int first = 0;
			// Same widening rule as the row case, using column table entries instead of rows.
			for (int i = firstColumn; i >= 0; i--) {
				outline = columnTable.findEntry(i);
				if (outline == null) {
					first = i;
					break;
				}
				if (outline.getLevel() == 0)
					first = i;	
			}

			// Kept when the walk reaches the 256-column limit without meeting a missing or level-0
			// column.
			int last = 256;
			for (int i = lastColumn; i < 256; i++) {					
				outline = columnTable.findEntry(i);
				if (outline == null) {
					last = i;
					break;
				}
				if (outline.getLevel() == 0)
					last = i;	
			}			
			CellFlagMap flagMap = new CellFlagMap(sheet, 9, rows, false); 			
			for (int i = first; i <= last; i++) {
				outline = columnTable.findEntry(i);
				if (outline != null) {
					flagMap.markRun(i, outline.getLevel());
				}
			}
					
			flagMap.collectRanges();
			return flagMap.getRanges();
		}	

	}

	
	/**
	 * Check whether there's any border level above zero among the rows or columns of the sheet.
	 * 
	 * @param rows true to check rows, false to check columns
	 * @return true if there's any border, otherwise false.
	 */
	public boolean hasBorders(boolean rows) {
		// Missing entries are skipped rather than ending the scan, and the scan stops at the first
		// level above 0.
		boolean hasBorder = false;
		int index, first, last;
		if (rows) {
			first = sheet.getFirstRow();
			last = sheet.getLastIndex();
			SheetCells row = null;
			
			for (index = first; index <= last; index++) {				
				row = sheet.getRow(index);				
				if (row != null) {
					if (row.getFormats().getLevel() > 0) {
						hasBorder = true;
						break;
					}
				} else
					continue;
			}

		} else {
			ColumnFormatTable columnTable = sheet.getRowInfo();
			first = columnTable.getFirstIndex(); 
			last = columnTable.getLastIndex();
			OutlineCell column = null;
			
			for (index = first; index <= last; index++) {		
				column = columnTable.findEntry(index);				
				if (column != null) {
					if (column.getLevel() > 0) {
						hasBorder = true;
                        break;
					}
				}
			}
		}
		return hasBorder;
	}
	
	/**
	 * True when any row or column in range has a level above 0, or when the single neighbor just
	 * outside the range does. Rows choose the neighbor by isViewHeaders and columns by
	 * isViewFocused: when the flag is set, the neighbor is the one before the range, otherwise the
	 * one after it.
	 */
	public boolean hasBorderInRange(CellRange range, boolean rows) {
		int index, first, last;
		if (rows) {
			first = range.getFirstRow(); 
			last = range.getLastRow();
			SheetCells row = null;						
			for (index = first; index <= last; index++) {				
				row = sheet.getRow(index);				
				if (row != null) {
					if (row.getFormats().getLevel() > 0)
						return true;
				} else
					continue;
			}
			if (sheet.isViewHeaders()) {			
				row = sheet.getRow(range.getFirstRow() - 1);
				if ((row != null) && (row.getFormats().getLevel() > 0))
					return true;
			} else {			
				row = sheet.getRow(range.getLastRow() + 1);
				if ((row != null) && (row.getFormats().getLevel() > 0))
					return true;
			}
		} else {
			OutlineCell column = null;
			ColumnFormatTable columnTable = sheet.getRowInfo();
			first = range.getFirstColumn(); 
			last = range.getLastColumn();						
			for (index = first; index <= last; index++) {				
				column = columnTable.findEntry(index);				
				if (column != null) {
					if (column.getLevel() > 0)
						return true;
				} 
			}
			if (sheet.isViewFocused()) {
				column = columnTable.findEntry(range.getFirstColumn() - 1);
				if ((column != null) && (column.getLevel() > 0))
					return true;				
			} else {			
				column = columnTable.findEntry(range.getLastColumn() + 1);
				if ((column != null) && (column.getLevel() > 0))
					return true;				
			}
		}
		return false;
	}


	/**
	 * Check maximum border weight(level) in the sheet.
	 * 
	 * @param rows true to check rows, false to check columns
	 * @return maxWeight in the sheet   
	 */
	public short getMaxBorderWeight(boolean rows) {
		int index, first, last;
		int weight;
		// Missing entries are skipped, so the result is 0 when nothing exists or everything is at
		// level 0.
		int maxWeight = 0;
		if (rows) {						
			first = sheet.getFirstRow(); 
			last = sheet.getLastIndex();
			SheetCells row = null;			
			
			for (index = first; index <= last; index++) {				
				row = sheet.getRow(index);				
				if (row != null) {
					weight = row.getFormats().getLevel();
					maxWeight = Math.max(maxWeight, weight);
				} 
			}
			
		} else {
			ColumnFormatTable columnTable = sheet.getRowInfo();
			first = columnTable.getFirstIndex(); 
			last = columnTable.getLastIndex();
			OutlineCell column = null;
			
			for (index = first; index <= last; index++) {				
				column = columnTable.findEntry(index);				
				if (column != null) {
					weight = column.getLevel();
					maxWeight = Math.max(maxWeight, weight);
				}
		   }
		}
		return (short) maxWeight;
	}

	/**
	 * Builds a new list from ranges plus range; ranges itself is left unchanged. When an entry
	 * equals or contains range, range is redundant and is dropped. Entries that range contains
	 * are removed, and range is added in their place.
	 */
	private SelectionRegion mergeRange(SelectionRegion ranges, CellRange range) {
		boolean sub = false;
		boolean merged = false;
		ArrayList<Integer> remove = new ArrayList<Integer>(3);
		for (int i = 0; i < ranges.size(); i++) {
			CellRange areaInList = ranges.getRange(i);
			if (areaInList.equals(range)) {
				merged = true;
			} else if (areaInList.contains(range.getFirstRow(), range.getFirstColumn()) && areaInList.contains(range.getLastRow(), range.getLastColumn())) {
				merged = true;
			} else if (range.contains(areaInList.getFirstRow(), areaInList.getFirstColumn()) && range.contains(areaInList.getLastRow(), areaInList.getLastColumn())) {
				remove.add(new Integer(i));
				sub = true;
				merged = true;
			}
		}
		
		// Removed entries are nulled in an array copy, so the indexes recorded in remove stay
		// valid.
		CellRange[] cellRangeArray = ranges.toArray();
		for (int i = 0; i < remove.size(); i++) {
			cellRangeArray[remove.get(i).intValue()] = null;
		}
		SelectionRegion rangeList = new SelectionRegion();
		for (int i = 0; i < cellRangeArray.length; i++) {
			if (cellRangeArray[i] != null)
				rangeList.addRange(cellRangeArray[i]);
		}
		// Added when nothing matched, or when at least one entry was removed in its favour.
		if (!merged || sub)
			rangeList.addRange(range);
		
		return rangeList;
	}
	
	/**
	 * For each collapsed column in range, scanning right to left, takes the span around column i +
	 * 1. The spans are merged, then reduced with complementColumns.
	 */
	public SelectionRegion getUpperBorderRanges(Sheet sheet, CellRange range) {
		SelectionRegion spanRowRanges = new SelectionRegion();  
        ArrayList<CellRange> spaned = new ArrayList<CellRange>(3);
        ColumnFormatTable columnTable = sheet.getRowInfo();
        for (int i = range.getLastColumn(); i >= range.getFirstColumn(); i--) {
        	OutlineCell column = columnTable.findEntry(i);
        	if(column != null && column.isCollapsed()) {
        		CellRange rowSpan = findRowSpan(sheet, i + 1);
        		if (rowSpan == null) continue;
        		spaned.add(rowSpan);
				spanRowRanges = mergeRange(spanRowRanges, rowSpan);        		    
        	}
        }
		return complementColumns(spanRowRanges, spaned);
    }


	/**
	 * Counterpart of getUpperBorderRanges that scans left to right and uses the span around column
	 * i - 1.
	 */
	public SelectionRegion getLowerBorderRanges(Sheet sheet, CellRange range) {
		SelectionRegion spanRowRanges = new SelectionRegion();  
        ArrayList<CellRange> spaned = new ArrayList<CellRange>(3);
        ColumnFormatTable columnTable = sheet.getRowInfo();
        for (int i = range.getFirstColumn(); i <= range.getLastColumn(); i++) {
        	OutlineCell column = columnTable.findEntry(i);
        	if(column != null && column.isCollapsed()) {
        		CellRange rowSpan = findRowSpan(sheet, i - 1);
        		if (rowSpan == null) continue;
        		spaned.add(rowSpan);
				spanRowRanges = mergeRange(spanRowRanges, rowSpan);        		    
        	}
        }
		return complementColumns(spanRowRanges, spaned);
    }



    /**
     * Row counterpart: for each collapsed row, bottom to top, takes the span of rows around row i
     * + 1 and reduces the spans with complementRows.
     */
    public SelectionRegion getRightBorderRanges(Sheet sheet, CellRange range) {		
		SelectionRegion spanColumnRanges = new SelectionRegion();
		ArrayList<CellRange> spaned = new ArrayList<CellRange>(3);
		for (int i = range.getLastRow(); i >= range.getFirstRow(); i--) {
			SheetCells row = sheet.getRow(i);
			if(row != null && row.getFormats().isCollapsed()) {
				CellRange span = findColumnSpan(sheet, i + 1);
				if (span == null) continue;
				spaned.add(span);
				spanColumnRanges = mergeRange(spanColumnRanges, span);				
			}
		}
		return complementRows(spanColumnRanges, spaned);
	}


	/**
	 * Like getRightBorderRanges, but scans top to bottom and uses the span around row i - 1.
	 */
	public SelectionRegion getLeftBorderRanges(Sheet sheet, CellRange range) {
		SelectionRegion spanColumnRanges = new SelectionRegion();
		ArrayList<CellRange> spaned = new ArrayList<CellRange>(3);
		for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
			SheetCells row = sheet.getRow(i);
			if(row != null && row.getFormats().isCollapsed()) {
				CellRange span = findColumnSpan(sheet, i - 1);
				if (span == null) continue;
				spaned.add(span);
				spanColumnRanges = mergeRange(spanColumnRanges, span);				
			}
		}
		return complementRows(spanColumnRanges, spaned);
	}

	/**
	 * Turns the occupied map into runs of free rows, starting at the smallest row of the merged
	 * spans. Returns an empty list when markOccupiedRows returns null.
	 */
	private SelectionRegion complementRows(SelectionRegion spanColRanges, ArrayList spaned) {
		boolean[] occupied = markOccupiedRows(spanColRanges, spaned);
		boolean startPending = false;
		int start = -1;
		int i = spanColRanges.minRow();
		SelectionRegion noBorderRows = new SelectionRegion();  
		if (occupied == null)
			return noBorderRows;  
		
		// A run opens at the first free slot and closes just before the next occupied one. A run
		// still open at the end closes at the last index.
		while(i < occupied.length) {
			if (!startPending && !occupied[i]) {
				startPending = true;
				start = i;
			}
						
			if (startPending && occupied[i]) {
				startPending = false;
				noBorderRows.addRange(new CellRange(start, 0, i - 1, 0));
			}
			i++;
		}

		if (startPending) {
			noBorderRows.addRange(new CellRange(start, 0, i - 1, 0));
		}
		return noBorderRows;
	}
	
	/**
	 * Column form of complementRows. For example, take merged spans [2..4] and [7..8], with spaned
	 * holding them plus [3..4]. Slots 2..8 start occupied, and the merged spans free 2..4 and
	 * 7..8. Then [3..4], which equals no merged entry, is occupied again. The result is the runs
	 * [2..2] and [7..8]; slots 5..6 stay occupied.
	 */
	private SelectionRegion complementColumns(SelectionRegion spanRowRanges, ArrayList spaned) {
		boolean[] occupied = markOccupiedColumns(spanRowRanges, spaned);
		boolean startPending = false; 
		int start = -1;
		int i = spanRowRanges.minColumn();
        // A negative minimum column is read as 255, the same substitution markOccupiedColumns
        // makes.
        if (i < 0)
        	i = CellRange.MAX_COLUMN;
		SelectionRegion noBorderCols= new SelectionRegion();
		if (occupied == null)
			return noBorderCols;
		
		while(i < occupied.length) {
			if (!startPending && !occupied[i]) {
				startPending = true;
				start = i;
			}
						
			if (startPending && occupied[i]) {
				startPending = false;
				noBorderCols.addRange(new CellRange(0, start, 0, i - 1));
			}
			i++;
		}
		
		if (startPending) {
			noBorderCols.addRange(new CellRange(0, start, 0, i - 1));
		}
		return noBorderCols;
	}


	/**
	 * Occupied map indexed by row, of length maxRow + 1; null when maxRow is negative. Slots from
	 * minRow onward start occupied, and the merged spans free their rows. Any collected span not
	 * equal to a merged entry then occupies its rows again, so the rows of a span that mergeRange
	 * dropped are excluded.
	 */
	private boolean[] markOccupiedRows(SelectionRegion spanColRanges, ArrayList spaned) {
		int len = spanColRanges.maxRow();
		if (len > -1) {
			len = len + 1;
		} else {
			return null;
		}
				
		boolean[] occupied = new boolean[len];
		int start = spanColRanges.minRow();
		for (int row = start; row < occupied.length; row++) {
			occupied[row] = true;
		}
				
		for (int i = 0; i < spanColRanges.size(); i++) {
			CellRange area = spanColRanges.getRange(i);
			for (int row = area.getFirstRow(); row <= area.getLastRow(); row++) {
				occupied[row] = false;
			}
		}
		for (int i = 0; i < spaned.size(); i++) {
			CellRange area = (CellRange) spaned.get(i);
			boolean subspanExists = false;
			
			for (int j = 0; j < spanColRanges.size(); j++) {				
				if (spanColRanges.getRange(j).equals(area)) {					
					subspanExists = true;
					break;
				}
			}

			if (!subspanExists) {

				for (int row = area.getFirstRow(); row <= area.getLastRow(); row++) {
					occupied[row] = true;
				}
			}
		}
		return occupied;
	}

	/**
	 * Column form of markOccupiedRows, with length maxColumn + 1.
	 */
	private boolean[] markOccupiedColumns(SelectionRegion spanRowRanges, ArrayList spaned) {
		int len = spanRowRanges.maxColumn();
		if (len > -1) {
			len = len + 1;
		} else {
			return null;
		}
				
		boolean[] occupied = new boolean[len];
		int start = spanRowRanges.minColumn();
        if(start < 0)
            start = CellRange.MAX_COLUMN;
        
		for (int col = start; col < occupied.length; col++) {
			occupied[col] = true;
		}
				
		for (int i = 0; i < spanRowRanges.size(); i++) {
			CellRange area = spanRowRanges.getRange(i);			
			for (int col = area.getFirstColumn(); col <= area.getLastColumn(); col++) {
				occupied[col] = false;
			}
		}
		for (int i = 0; i < spaned.size(); i++) {
			CellRange area = (CellRange) spaned.get(i);
			boolean subspanExists = false;
			
			for (int j = 0; j < spanRowRanges.size(); j++) {				
				if (spanRowRanges.getRange(j).equals(area)) {					
					subspanExists = true;
					break;
				}
			}

			if (!subspanExists) {

				for (int col = area.getFirstColumn(); col <= area.getLastColumn(); col++) {
					occupied[col] = true;
				}
			}
		}
		return occupied;		

	}

		
	
	/**
	 * find continuous columns around the specified column whose border level is not lower than it
	 * 
	 * @param sheet
	 * @param columnIndex
	 * @return the span, or null if the column has no entry
	 */
	private CellRange findRowSpan(Sheet sheet, int columnIndex) {
		ColumnFormatTable columnTable = sheet.getRowInfo();
		OutlineCell column = columnTable.findEntry(columnIndex);



		if(column == null)
			return null;
		byte level = column.getLevel();
		
		// firstRow and lastRow hold column indexes. For example, columns 3..7 at levels 1,2,2,3,1
		// with columnIndex 4 (level 2) give the span 4..6, because the lower columns 3 and 7 stop
		// the scans.
		int firstRow = columnIndex; 
		int lastRow = columnIndex;
		int rowIndex = columnIndex;
		// Stops at a missing entry, at a lower level, or at the column table's last index.
		while(rowIndex <= columnTable.getLastIndex()) {
			column = columnTable.findEntry(rowIndex);
			if (column == null) {
				break;
			}
			if (column.getLevel() >= level) {
				lastRow = Math.max(lastRow, rowIndex);
			} else if (column.getLevel() < level) {
				break;
			}
			rowIndex++;
		}
		
		rowIndex = columnIndex;
		while(rowIndex >= columnTable.getFirstIndex()) {
			column = columnTable.findEntry(rowIndex);
			if (column == null) {
				break;
			}
			if (column.getLevel() >= level) {
				firstRow = Math.min(firstRow, rowIndex);
			} else if (column.getLevel() < level) {
				break;
			}
			rowIndex--;
		}
		// Column indexes go in the second and fourth arguments, which markOccupiedColumns reads
		// back through getFirstColumn and getLastColumn.
		return new CellRange(0, firstRow, 0, lastRow);	
	}
	
	/**
	 * find continuous rows around the specified row whose border level is not lower than it
	 * 
	 * @param sheet
	 * @param rowIndex
	 * @return the span, or null if the row does not exist
	 */
	private CellRange findColumnSpan(Sheet sheet, int rowIndex) {
		SheetCells row = sheet.getRow(rowIndex);
		if(row == null)
			return null;
		
		byte level = row.getFormats().getLevel();
		// Row form of findRowSpan, bounded by sheet.getFirstRow() and sheet.getLastIndex(). Row
		// indexes go in the first and third constructor arguments.
		int firstColumn = rowIndex; 
		int lastColumn = rowIndex;

		
		int columnIndex = rowIndex;
		while(columnIndex <= sheet.getLastIndex()) {
			row = sheet.getRow(columnIndex);
			if (row == null) {
				break;
			}
			if (row.getFormats().getLevel() >= level) {
				lastColumn = Math.max(lastColumn, columnIndex);
			} else if (row.getFormats().getLevel() < level) {
				break;
			}
			columnIndex++;
		}
		
		columnIndex = rowIndex;
		while(columnIndex >= sheet.getFirstRow()) {
			row = sheet.getRow(columnIndex);
			if (row == null) {
				break;
			}
			if (row.getFormats().getLevel() >= level) {
				firstColumn = Math.min(firstColumn, columnIndex);
			} else if (row.getFormats().getLevel() < level) {
				break;
			}
			columnIndex--;
		}
		return new CellRange(firstColumn, 0, lastColumn, 0);	
	}
	
	/**
	 * check whether the neighbor column (before or after, depending on the view setting)
	 * has a higher border level than the specified column.
	 * 
	 * @param sheet
	 * @param row
	 * @return true if the neighbor's border level is higher
	 */
	private boolean hasHigherRowNeighbor(Sheet sheet, int row) {
		ColumnFormatTable columnTable = sheet.getRowInfo();
		
		// isViewFocused selects the column before, otherwise the one after. A missing neighbor
		// gives false, and a missing column itself counts as level 0.
		int neighbor = -1;
		if (sheet.isViewFocused())
			neighbor = row - 1;
		else
			neighbor = row + 1;
		
		OutlineCell neighborColumn = columnTable.findEntry(neighbor);		
			
		if (neighborColumn != null) {
			OutlineCell left = columnTable.findEntry(row);
			byte level = left == null? 0 : left.getLevel();
			
			if (neighborColumn.getLevel() > level) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * scan continuous rows which have higher border-level than corresponding column
	 * mark the column row pair as collapsed 
	 * 
	 * for below cases, the column which border level is highest will be rendered as an upper border
	 * 
	 * left and right same level
	 *  _
	 * #_# --> upper border in the right column
	 * 
	 * left level is higher than right
	 * __
	 * #_# --> upper border in the left column
	 * 
	 * right level is higher than left
	 *  __
	 * #_# --> upper border in the right column
	 * 
	 * when there's not the above case, 
	 * first find the minimum level border in the range,
	 * then find upper borders for the minimum level border. 
	 * 
	 * #_ __ _# --> upper border
	 * 1  2  5
	 * 
	 * @param vector
	 * @param sheet
	 * @param startColumn
	 * @param endColumn
	 */
	public void collectRowBorders(SelectionRegion vector, Sheet sheet, int startColumn, int endColumn) {
		// Widened so the scan starts no later than the column table's last index and ends no
		// earlier than its first index.
		startColumn = Math.min(sheet.getRowInfo().getLastIndex(), startColumn);
		endColumn = Math.max(sheet.getRowInfo().getFirstIndex(), endColumn);
		ColumnFormatTable columnTable = sheet.getRowInfo();
		// vector may arrive with entries. The fallback below runs only while it is empty, so any
		// existing entry suppresses it.
		for (int col = startColumn; col <= endColumn; col++) {
			if (hasHigherRowNeighbor(sheet, col)) {				
				OutlineCell cf = columnTable.findEntry(col);
				if ((cf == null) || !cf.isCollapsed()) {
					// Advancing the loop index takes the span from col + 1 and also skips testing
					// that column on the next pass.
					col++;
					CellRange rowRange = findRowSpan(sheet, col, true);

					if (rowRange != null)
						addRange(vector, rowRange);
				}
			}
		}	
		// for cases such as ###, we need to make a border in the middle #
		// find a column which has the lowest outline level from the specified range,
		// from that column created the row whose height is the lowest level.
		if (vector.size() <= 0)
			addMinWeightRowBorder(vector, sheet, startColumn, endColumn);
	}

	/**
	 * The logic is the same as collectRowBorders, except that the columns
	 * are scanned from the end of the range to its start.
	 * 
	 * @param vector
	 * @param sheet
	 * @param startColumn
	 * @param endColumn
	 */
	public void collectRowBordersReverse(SelectionRegion vector, Sheet sheet, int startColumn, int endColumn) {
		endColumn = Math.max(sheet.getRowInfo().getFirstIndex(), endColumn);
		startColumn = Math.min(sheet.getRowInfo().getLastIndex(), startColumn);
	
		ColumnFormatTable columnTable = sheet.getRowInfo();
		// Stepping back takes the span from col - 1 and also skips testing that column on the next
		// pass.
		for (int col = endColumn; col >= startColumn; col--) {
			if (hasHigherRowNeighbor(sheet, col)) {				
				OutlineCell cf = columnTable.findEntry(col);
				if ((cf == null) || !cf.isCollapsed()) {
					col--;				
					CellRange rowRange = findRowSpan(sheet, col, true);
					
					if (rowRange != null)
	                    addRange(vector, rowRange);
				}
			}
		}
		// for cases such as # _ _ #
		// find a column which has the lowest outline level from the specified range,
		// from that column created the row whose height is the lowest level.
		if (vector.size() <= 0)
			addMinWeightRowBorder(vector, sheet, startColumn, endColumn);

	}

	/**
	 * find a column which has the lowest outline level from the specified range,
	 * from that column created the row whose height is the lowest level. 
	 * 
	 * @param vector
	 * @param sheet
	 * @param startColumn
	 * @param endColumn
	 */
    private void addMinWeightRowBorder(SelectionRegion vector,  
                                        Sheet sheet, int startColumn, int endColumn) {
        // 10 is a sentinel, so only levels 1..9 can be chosen. On a tie, the first column in the
        // range wins.
        byte minWeight = 10;
        int minWeightColumn = -1;
        ColumnFormatTable columnTable = sheet.getRowInfo();
        OutlineCell columnFormat = null;
        
        for (int col = startColumn; col <= endColumn; col++) {
            columnFormat = columnTable.findEntry(col);
            
            if (columnFormat != null) {
				byte borderWeight = columnFormat.getLevel();
				if ((borderWeight < minWeight) && (borderWeight > 0)) {
					minWeight = borderWeight;
					minWeightColumn = col;
				}
            }
        }
        
        // True only when some column qualified, so minWeightColumn has been set.
        if ((minWeight > 0) && (minWeight < 10)) {
            CellRange rowRange = findRowSpan(sheet, minWeightColumn, true);

            if (rowRange != null)
                addRange(vector, rowRange);
        }
    }

	/**
	 * check whether the neighbor row (above or below, depending on the view setting)
	 * has a higher border level than the specified row.
	 * 
	 * @param sheet
	 * @param rowNum
	 * @return true if the neighbor's border level is higher
	 */
	private boolean hasHigherColumnNeighbor(Sheet sheet, int rowNum) {
		SheetCells neighborRow;
		int neighbor = -1;
		// isViewHeaders selects the row above, otherwise the one below.
		if (sheet.isViewHeaders())
			neighbor = rowNum - 1;
		else
			neighbor = rowNum + 1;
		
		neighborRow = sheet.getRow(neighbor);		
			
		if (neighborRow != null) {
			SheetCells row = sheet.getRow(rowNum);
			byte level = row == null? 0 : row.getFormats().getLevel();
			
			if (neighborRow.getFormats().getLevel() > level) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * scan continuous columns which have higher border-level than corresponding row
	 * and collect their spans; if none is found, the row with the lowest level is used.
	 */
	public void collectColumnBorders(SelectionRegion list, Sheet sheet, int startRow, int endRow) {
		// Clamped so the scan starts no later than getLastIndex() and ends no earlier than
		// getFirstRow().
		startRow = Math.min(sheet.getLastIndex(), startRow);
		endRow = Math.max(sheet.getFirstRow(), endRow);
				
		for (int row = startRow; row <= endRow; row++) {
			if (hasHigherColumnNeighbor(sheet, row)) {				
				if ((sheet.getRow(row) == null) || (!(sheet.getRow(row).getFormats().isCollapsed()))) {
					// Advancing the loop index takes the span from the next row and also skips
					// testing that row on the next pass.
					row++;
					CellRange spanRange = findColumnSpan(sheet, row, true);
					if (spanRange != null)
						addRange(list, spanRange);
				} 
            }
		}

		// for cases such as ###, we need to make a border in the middle #
		// find a row which has the lowest outline level from the specified range,
		// from that row created the column whose width is the lowest level.
		if (list.size() <= 0)
		    addMinWeightColumnBorder(list, sheet, startRow, endRow);    
	}
	
    
    /**
     * The logic is the same as collectColumnBorders, except that the rows
     * are scanned from the end of the range to its start.
     * 
     * @param list
     * @param sheet
     * @param startRow
     * @param endRow
     */
    public void collectColumnBordersReverse(SelectionRegion list, Sheet sheet, int startRow, int endRow) {
        endRow = Math.max(sheet.getFirstRow(), endRow);
        startRow = Math.min(sheet.getLastIndex(), startRow);
        
        for (int row = endRow; row >= startRow; row--) {
            if (hasHigherColumnNeighbor(sheet, row)) {              
                if((sheet.getRow(row) == null) || (!(sheet.getRow(row).getFormats().isCollapsed()))) {
                    // Stepping back takes the span from the previous row and also skips testing
                    // that row on the next pass.
                    row--;
                    CellRange spanRange = findColumnSpan(sheet, row, true);
                    if (spanRange != null)
                        addRange(list, spanRange);
                }
            }
        }

        // for cases such as # _ _ #
        // find a row which has the lowest outline level from the specified range,
        // from that row created the column whose width is the lowest level.
        if (list.size() <= 0)
            addMinWeightColumnBorder(list, sheet, startRow, endRow);
    }

    /**
     * find a non-collapsed row which has the lowest outline level from the specified range,
     * and add the span of rows around it.
     */
    private void addMinWeightColumnBorder(SelectionRegion list, Sheet sheet, int startRow, int endRow) {
        // Same sentinel and tie rule as addMinWeightRowBorder, but collapsed rows are never
        // chosen.
        byte minBorderWeight = 10;
        int minBorderWeightRow = -1;

        for (int row = startRow; row <= endRow; row++) {
            SheetCells rf = sheet.getRow(row);
            if (rf != null) {
				byte borderWeight = rf.getFormats().getLevel();
				if (!rf.getFormats().isCollapsed() && (borderWeight < minBorderWeight) && (borderWeight > 0)) {						
					
					minBorderWeight = borderWeight;					
					minBorderWeightRow = row;
				} 
            } 
        }
        
        if ((minBorderWeight > 0) && (minBorderWeight < 10)) {
            CellRange spanRange = findColumnSpan(sheet, minBorderWeightRow, true);	
            if (spanRange != null)
                addRange(list, spanRange);
        }
    }
 
	/**
	 * Merges range into the first entry it intersects, changing that entry in place. The grown
	 * entry is not compared with later entries, so entries may overlap afterwards. When nothing
	 * intersects, range is appended.
	 */
	private void addRange(SelectionRegion list, CellRange range) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			CellRange areaInList = list.getRange(i);
			if (areaInList.intersects(range)) {
				areaInList.include(range);
				found = true;
				return;
			}
		}
		if (!found)
			list.addRange(range);
	}

   /**
     * find continuous columns around the specified column whose border level is not lower than it
     * 
     * @param sheet
     * @param columnIndex
     * @param byColumn
     * @return
     */
    private CellRange findRowSpan(Sheet sheet, int columnIndex, boolean byColumn) {
        // Same scan as the two-argument form, including the null result for a missing entry.
        ColumnFormatTable columnTable = sheet.getRowInfo();
        OutlineCell cf = columnTable.findEntry(columnIndex);
        if (cf == null)
        	return null;
        byte level = cf.getLevel();
        int firstRow = columnIndex; 
        int lastRow = columnIndex;
        
        int rowIndex = columnIndex;
        while(rowIndex <= columnTable.getLastIndex()) {
            cf = columnTable.findEntry(rowIndex);
            if (cf == null) {
                break;
            }
            if (cf.getLevel() >= level) {
                lastRow = Math.max(lastRow, rowIndex);
            } else if (cf.getLevel() < level) {
                break;
            }
            rowIndex++;
        }
        
        rowIndex = columnIndex;
        while(rowIndex >= columnTable.getFirstIndex()) {
            cf = columnTable.findEntry(rowIndex);
            if (cf == null) {
                break;
            }
            if (cf.getLevel() >= level) {
                firstRow = Math.min(firstRow, rowIndex);
            } else if (cf.getLevel() < level) {
                break;
            }
            rowIndex--;
        }
        
        
        return new CellRange(0, firstRow, 0, lastRow);    
    }
    
    /**
     * find continuous rows around the specified row whose border level is not lower than it
     * 
     * @param sheet
     * @param rowIndex
     * @param byRow
     * @return
     */
    private CellRange findColumnSpan(Sheet sheet, int rowIndex, boolean byRow) {
        // Same scan as the two-argument findColumnSpan, including the null result for a missing
        // row.
        SheetCells row = sheet.getRow(rowIndex);
        if (row == null)
        	return null;
        byte level = row.getFormats().getLevel();
        int firstColumn = rowIndex; 
        int lastColumn = rowIndex;

        
        int columnIndex = rowIndex;
        while(columnIndex <= sheet.getLastIndex()) {
            row = sheet.getRow(columnIndex);
            if (row == null) {
                break;
            }
            if (row.getFormats().getLevel() >= level) {
                lastColumn = Math.max(lastColumn, columnIndex);
            } else if (row.getFormats().getLevel() < level) {
                break;
            }
            columnIndex++;
        }
        
        columnIndex = rowIndex;
        while(columnIndex >= sheet.getFirstRow()) {
            row = sheet.getRow(columnIndex);
            if (row == null) {
                break;
            }
            if (row.getFormats().getLevel() >= level) {
                firstColumn = Math.min(firstColumn, columnIndex);
            } else if (row.getFormats().getLevel() < level) {
                break;
            }
            columnIndex--;
        }        
        return new CellRange(firstColumn, 0, lastColumn, 0);    
    }
    
}
