package com.tf.cvcalc.doc.util;

import java.util.Objects;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.FormatSource;
import com.tf.cvcalc.base.format.FormatTarget;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.CellFormatProvider;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.SelectionRegion;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetCells;
import com.tf.cvcalc.doc.Workbook;

/**
 * Collects the formatting attributes that are common to a range of cells. The range may be a
 * range list.
 */
public class CellRangeFormat implements com.tf.xcom.pattern.Pattern, FormatSource, FormatTarget, CellFormatProvider {
   
   /**
    * The workbook for the current sheet.
    */
   private Workbook book = null;


   // FORMAT SCALARS
   private int commonXfIndex = 0;
   /**
    * Each common field holds the shared value or, once cells disagree, a mixed marker. The marker
    * is -1 for the indices, pattern, indent and the two alignment fields, and 2 for the 0/1 flags.
    */
   private byte commonPattern = 0;
   private int commonFontIndex = 0;
   private int commonWrapFlag = 0;
   private int commonShrinkFlag = 0;
   private int commonLockedFlag = 0;
   private int commonIndentLevel = 0;
   private byte commonBorderTop = 0;
   private byte commonBorderBottom = 0;
   private byte commonBorderStyle = 0;
   private int commonProtectedFlag = 0;
   private int commonHiddenFlag = 0;
   
   
   // BORDER SCALARS --- style and flags of the outer and inner borders of the range.
   private byte westStyle = 0;
   private byte westFlags = 0;
   private byte northStyle = 0;
   private byte northFlags = 0;
   private byte eastStyle = 0;
   private byte eastFlags = 0;
   private byte southStyle = 0;
   private byte southFlags = 0;
   private byte rightEdgeStyle = 0;
   private byte rightEdgeFlags = 0;
   private byte bottomEdgeStyle = 0;
   private byte bottomEdgeFlags = 0;
   private byte diagonalStyle = 0;
   private byte diagonalFlags = 0;
   private byte diagonalDown = 0;
   private int mergeResult = 0;

   // COLUMN SCALARS
   private short columnWidth = 0;
   
   // FONT SCALARS
   private short cellStyleIndex = 0;
   /**
    * A mixed font is marked by charset 56, an empty name, size -1.0F, underline -1, and 2 for each
    * 0/1 toggle. hasCommonFonts tests these same values.
    */
   private byte fontCharset = 0;
   private String fontName = null;
   private float fontSize = 0;
   private byte fontUnderline = 0;
   private int fontColor = 0;
   private int fontBold = 0;
   private int fontItalic = 0;
   private int fontStrike = 0;
   private int fontScript = 0;
   
   // Scratch values filled in by the neighbour border lookups.
   private byte scratchStyle = 0;
   private byte scratchFlags = 0;
   // Marks a border whose value differs across the range.
   public static final byte UNSET_MARK = 83;
   

   //*********************************************
   // CONSTRUCTOR
   //*********************************************

   /**
    * Constructor with workbook.
    * 
    * @param book
    *           the workbook for this instance of CellRangeFormat.
    */
   public CellRangeFormat(Workbook book) {
      // Every lookup asks the workbook for its active sheet at call time, so the sheet examined
      // follows the active sheet index.
      this.book = book;
   } // End constructor


   /**
    * Set all the member variables to take on the value of the current appearance
    * of the selection range. After calling this, all the getter methods for this
    * class will return the appearance of this range. Getter methods may not
    * necessarily return this value if a different range is set using one of the
    * setter methods.
    */
   public final void setCurrentRange() {
      // This reads the selection of whichever sheet is active when it is called.
      Sheet sheet = book.getSheet(book.getActiveSheetIndex());
      setRanges(sheet.getSelectionRange());
   } // End setCurrentRange


   /**
    * Collect the common formats of the specified range list.
    *  
    * @param rangeList
    *        the ranges to examine
    */
	public final void setRanges(SelectionRegion rangeList) {
		Sheet currentSheet = book.getSheet(book.getActiveSheetIndex());
		int cellRangeSize = rangeList.size();
		// The first range of the list seeds the common values, so the list must hold at least one
		// range.
		CellRange anchorRange = rangeList.getRange(0);
		initFromRanges(rangeList);
		
		// Local vars for detecting multi-row and multi-col selections
		CellRange currenCellRange = null;
		CellRange mergedCellRange = null;
		boolean singleRow = true;
		boolean singleCol = true;

		// More than one filter range makes the shrink flag undetermined
		CellRange[] antRange = currentSheet.getFilters().findRanges(rangeList);
	    // This runs after initFromRanges has loaded the shrink flag from the top-left cell, so the
	    // 2 set here survives. compareCharacterProps never changes a flag that already holds 2.
	    // Moved above initFromRanges, this value would be overwritten.
	    if (antRange != null && antRange.length > 1) {
			commonShrinkFlag = 2;
		}

		for (int i = 0; i < cellRangeSize; i++) {
			currenCellRange = rangeList.getRange(i);

			if (currenCellRange.isWholeSheet()) {
				processSheetSelection(currenCellRange);
			} else if (currenCellRange.isWholeRows()) {
				processRowSelection(currenCellRange);
			} else if (currenCellRange.isEntireColumns()) {
				processColumnSelection(currenCellRange);
			} else {
				processGrid(currenCellRange);
			}

			// Test for multi-column and multi-row selections
			mergedCellRange = currentSheet.getRangeAt(currenCellRange.getFirstRow(), currenCellRange.getFirstColumn());
			// A range that is exactly the merged region at its top-left corner counts as one cell
			// and leaves both flags true. Any other range with more than one column or row clears
			// the matching flag, and one such range in the list is enough.
			if (!mergedCellRange.equals(currenCellRange)) {
				if (currenCellRange.getColumnCount() > 1) {
					singleCol = false;
				}
				if (currenCellRange.getRowCount() > 1) {
					singleRow = false;
				}
			}
		}
		// Worked values: single row and single column gives 0, several columns on one row gives 1,
		// several rows in one column gives 2, and both gives 3. For example, an unmerged A1:C1
		// gives 1.
		if (singleCol) {
			mergeResult = singleRow ? 0 : 2;
		} else {
			mergeResult = singleRow ? 1 : 3;
		}

		
	} // End setRanges


	/**
	 * This is the single-range form of setRanges. It makes no filter check, so the shrink flag
	 * comes only from the cells.
	 */
	public final void setRange(CellRange range) {

		CellRange mergedCellRange = null;
		boolean singleRow = true;
		boolean singleCol = true;

		initFromRange(range);

		if (range.isWholeSheet()) {
			processSheetSelection(range);
		} else if (range.isWholeRows()) {
			processRowSelection(range);
		} else if (range.isEntireColumns()) {
			processColumnSelection(range);
		} else {
			processGrid(range);
		}

		// Test for multi-column and multi-row selections
		Sheet currentSheet = book.getSheet(book.getActiveSheetIndex());
		mergedCellRange = currentSheet.getRangeAt(range.getFirstRow(), range.getFirstColumn());
		if (!mergedCellRange.equals(range)) {
			if (range.getColumnCount() > 1) {
				singleCol = false;
			}
			if (range.getRowCount() > 1) {
				singleRow = false;
			}
		}
		if (singleCol) {
			mergeResult = singleRow ? 0 : 2;
		} else {
			mergeResult = singleRow ? 1 : 3;
		}
	} // End setRange


   //*********************************************
   // RANGE PROCESSING
   //*********************************************

   /**
    * Whole sheet selection.
    * Every existing row of the sheet is examined for the selected columns,
    * followed by the formats of the selected columns.
    * 
    * @param cellRange
    *        the selected CellRange.
    */
   private void processSheetSelection(CellRange cellRange) {

      Sheet sheet = book.getSheet(book.getActiveSheetIndex());

      /* Set anchor indices. The top and bottom anchors are the first
       * and last rows of the sheet.
       */
      int topAnchor = sheet.getFirstRow();
      int bottomAnchor = sheet.getLastIndex();
      int leftAnchor = cellRange.getFirstColumn();
      int rightAnchor = cellRange.getLastColumn();

      // Iterate through all rows on the selected columns
      for (int row = topAnchor; row <= bottomAnchor; row++) {

         // A null row is skipped and adds nothing to the result.
         SheetCells rowCells = sheet.getRow(row);
         if (rowCells != null) {

            // Test for general row format
        	if(rowCells.getFormats().hasFormat()){
            // For a formatted row every used cell is compared, not just the selected columns. The
            // row format itself is then compared, with the first and last rows of the sheet acting
            // as north and south.
            IndexRange usedColumns = rowCells.getRange();
            for (int col = usedColumns.getStart(); col <= usedColumns.getEnd(); col++) {
               if (!rowCells.getCell(col).isEmpty()) {
                  CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
                  compareSingle(currentCellFormat);
                  // The edge flags here use the sheet limits (column 0 and 255, row 0 and 65535)
                  // rather than the selection. Only cells on those limits are treated as outer
                  // borders.
                  compareBorders(currentCellFormat, row, col, col == 0, row == 0, col == CellRange.MAX_COLUMN, row == CellRange.MAX_ROW);
               }
            }
            CellFormat topCellFormat = sheet.getRowFormat(rowCells);
            compareSingle(topCellFormat);
            compareBorders(topCellFormat, row, 0, false, row == topAnchor, false, row == bottomAnchor);
        	} else {
			// Test for each cell
            for (int col = leftAnchor; col <= rightAnchor; col++) {
				// In an unformatted row only existing cells in the selected columns are compared.
				Object cell = rowCells.getCell(col);
				if (cell != null) {
					CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
					compareSingle(currentCellFormat);
					compareBorders(currentCellFormat, row, col, col == 0, row == 0, col == CellRange.MAX_COLUMN, row == CellRange.MAX_ROW);
				}
            }
        	}
         }
      }
      // Compare loaded settings with column format
      for (int col = leftAnchor; col <= rightAnchor; col++) {
         // Column formats are compared here for the common values only. Unlike
         // processColumnSelection, no border check is made for them.
         CellFormat colFormat = sheet.getColumnFormat(col);
         compareSingle(colFormat);
      }
   } // End processSheetSelection


   /**
    * Row selection.
    * Every existing row of the selection is examined across the columns.
    * 
    * @param cellRange
    *           the selected CellRange.
    */
   private void processRowSelection(CellRange cellRange) {

      Sheet sheet = book.getSheet(book.getActiveSheetIndex());

      /* Set anchor indices. */
      int topAnchor = cellRange.getFirstRow();
      int bottomAnchor = cellRange.getLastRow();

      // Only existing rows are examined. In an unformatted row, getCellFormat is read for every
      // column index up to 255, whether or not a cell exists there.
      for (int row = topAnchor; row <= bottomAnchor; row++) {

         SheetCells rowCells = sheet.getRow(row);
         if (rowCells != null) {

            // Test for general row format
            if (rowCells.getFormats().hasFormat()) {
               IndexRange usedColumns = rowCells.getRange();
               for (int col = usedColumns.getStart(); col <= usedColumns.getEnd(); col++) {
                  if (!rowCells.getCell(col).isEmpty()) {
                     CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
                     compareSingle(currentCellFormat);
                     compareBorders(currentCellFormat, row, col, col == 0, row == 0, col == CellRange.MAX_COLUMN, row == CellRange.MAX_ROW);
                  }
               }
               CellFormat topCellFormat = sheet.getRowFormat(rowCells);
               compareSingle(topCellFormat);
               compareBorders(topCellFormat, row, 0, false, row == topAnchor, false, row == bottomAnchor);
            } else {

               // Examine every cell of the row
               for (int col = 0; col <= CellRange.MAX_COLUMN; col++) {
                  CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
                  compareSingle(currentCellFormat);
                  compareBorders(currentCellFormat, row, col, col == 0, row == topAnchor, col == CellRange.MAX_COLUMN, row == bottomAnchor);
               }
            }
         }
      }

   } // End processRowSelection


   /**
    * Column selection.
    * Every existing row of the sheet is examined for the selected columns,
    * followed by the formats of the selected columns.
    * 
    * @param cellRange
    *           the selected CellRange.
    */
   private void processColumnSelection(CellRange cellRange) {

      Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());

      /* Set anchor indices. The top and bottom anchors are the first
       * and last rows of the sheet.
       */
      int topAnchor = sheet.getFirstRow();
      int bottomAnchor = sheet.getLastIndex();
      int leftAnchor = cellRange.getFirstColumn();
      int rightAnchor = cellRange.getLastColumn();

      for (int row = topAnchor; row <= bottomAnchor; row++) {

         SheetCells rowCells = sheet.getRow(row);
         if (rowCells != null) {

            // Test for general row format
        	if(rowCells.getFormats().hasFormat()){
            IndexRange usedColumns = rowCells.getRange();
            // Only the used cells inside the selected columns are compared.
            for (int col = Math.max(usedColumns.getStart(), leftAnchor); col <= Math.min(usedColumns.getEnd(), rightAnchor); col++) {
               if (!rowCells.getCell(col).isEmpty()) {
                  CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
                  compareSingle(currentCellFormat);
                  compareBorders(currentCellFormat, row, col, col == leftAnchor, row == topAnchor, col == rightAnchor, row == bottomAnchor);
               }
            }
          } else {
			// Test for each cell
		   for (int col = leftAnchor; col <= rightAnchor; col++) {
			   Object cell = rowCells.getCell(col);
			   if (cell != null) {
				   CellFormat currentCellFormat = sheet.getCellFormatAt(row, col);
				   compareSingle(currentCellFormat);
				   compareBorders(currentCellFormat, row, col, col == leftAnchor, row == topAnchor, col == rightAnchor, row == bottomAnchor);
			   }
		   }
          }
         }
      }      

      // Compare with the formats of the selected columns.
      for (int col = leftAnchor; col <= rightAnchor; col++) {
         CellFormat colFormat = sheet.getColumnFormat(col);
         compareSingle(colFormat);
         // Each column format is compared as if it were a cell in row 0 lying on both the north
         // and south edge.
         compareBorders(colFormat, 0, col, col == leftAnchor, true, col == rightAnchor, true);
      }
         
   } // End processColumnSelection
    

   /**
    * Case: a plain block of cells.
    * 
    * @param cellRange
    *           the selected CellRange.
    */
   private void processGrid(CellRange cellRange) {

      Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());

      /* Set anchor indices. */
      int topAnchor = cellRange.getFirstRow();
      int leftAnchor = cellRange.getFirstColumn();
      int bottomAnchor = cellRange.getLastRow();
      int rightAnchor = cellRange.getLastColumn();


      // Every position of the block is compared, whether or not a cell exists there. For example,
      // B2:D4 makes nine comparisons.
      for (int row = topAnchor; row <= bottomAnchor; row++) {
         for (int col = leftAnchor; col <= rightAnchor; col++) {
            CellFormat sf = sheet.getCellFormatAt(row, col);
            compareSingle(sf);
            compareBorders(sf, row, col, col == leftAnchor, row == topAnchor, col == rightAnchor, row == bottomAnchor);
         }
      }
   } // End processGrid


   private void initFromRanges(SelectionRegion rangeList) {
   	// Declare an anchor range and set it to the first cell range
   	// in the selection.
   	CellRange anchorRange = rangeList.getRange(0);
   	CellFormat topCellFormat = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(anchorRange.getFirstRow(), anchorRange.getFirstColumn());
   	loadCommonCellFormat(topCellFormat);
   	loadCommonBorder(topCellFormat);
   	loadCommonProtection(topCellFormat);
   	loadColumnWidth(topCellFormat);
   	loadFont(topCellFormat);
   	loadRangeListBorders(topCellFormat, rangeList);
   }


   /**
    * This seeds every common field from the top-left cell of the range. The comparisons can only
    * move a field to its mixed value, so this must run before any of them.
    */
   private void initFromRange(CellRange cellRange) {
   	// Use the top-left cell of the range as the starting values.
   	CellFormat topCellFormat = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(cellRange.getFirstRow(), cellRange.getFirstColumn());
   	loadCommonCellFormat(topCellFormat);
   	loadCommonBorder(topCellFormat);
   	loadCommonProtection(topCellFormat);
   	loadColumnWidth(topCellFormat);
   	loadFont(topCellFormat);
   	loadRangeBorders(topCellFormat, cellRange);
   }

   private void loadCommonCellFormat(CellFormat topRangeFormat) {
		commonXfIndex = topRangeFormat.getXfIndex();
		commonPattern = topRangeFormat.getPattern();
		commonFontIndex = topRangeFormat.getFontIndex();
		commonShrinkFlag = toInt(topRangeFormat.isShrinkToFit());
		commonWrapFlag = toInt(topRangeFormat.isWrapText());
		commonLockedFlag = toInt(topRangeFormat.isLocked());
		commonIndentLevel = topRangeFormat.getIndent();
   	}


   	private void loadCommonBorder(CellFormat topRangeFormat) {
		// commonBorderStyle holds the fill pattern, and commonBorderTop and commonBorderBottom hold
		// the two fill colours. With pattern 1 the foreground goes into commonBorderTop.
		commonBorderStyle = topRangeFormat.getPattern();
		// Pattern 1 swaps the two colours, as RangeFormatUpdater stores them.
		if (topRangeFormat.getPattern() == 1) {
			commonBorderTop = (byte) topRangeFormat.getFillForeground();
			commonBorderBottom = (byte) topRangeFormat.getFillBackground();
		} else {
			commonBorderTop = (byte) topRangeFormat.getFillBackground();
			commonBorderBottom = (byte) topRangeFormat.getFillForeground();
		}

   	}


   	private void loadCommonProtection(CellFormat topRangeFormat) {
		commonProtectedFlag = toInt(topRangeFormat.isLocked());
		commonHiddenFlag = toInt(topRangeFormat.isHidden());
   	}


	private void loadRangeListBorders(CellFormat topRangeFormat, SelectionRegion rangeList) {
		// Collect border data relative to the northwest corner of the
		// specified range list.
		CellRange topLeftRange = rangeList.getRange(0);
		loadCornerBorders(topRangeFormat, topLeftRange);
		loadRightEdges(rangeList);
		loadBottomEdges(rangeList);
	}


	private void loadRangeBorders(CellFormat topRangeFormat, CellRange cellRange) {
		// Collect border data relative to the northwest corner of the
		// specified range.
		loadCornerBorders(topRangeFormat, cellRange);
		loadRightEdge(cellRange);
		loadBottomEdge(cellRange);
	}


	private void loadCornerBorders(CellFormat topRangeFormat, CellRange cellRange) {
		int topAnchor = cellRange.getFirstRow();
		int bottomAnchor = cellRange.getLastRow();
		int leftAnchor = cellRange.getFirstColumn();
		int rightAnchor = cellRange.getLastColumn();


      // Band 1: northwest corner
      //
		findLeftBorder(topRangeFormat, topAnchor, leftAnchor);
		// Each find call overwrites the scratch fields, so they are copied into the west fields
		// before findTopBorder runs.
		westStyle = scratchStyle;
		westFlags = scratchFlags;
		findTopBorder(topRangeFormat, topAnchor, leftAnchor);
		northStyle = scratchStyle;
		northFlags = scratchFlags;
		// Band 3: southeast corner
		CellFormat bottomCellFormat = this.book.getSheet(this.book.getActiveSheetIndex()).getCellFormatAt(bottomAnchor,rightAnchor);
		findRightBorder(bottomCellFormat, bottomAnchor, rightAnchor);
		eastStyle = scratchStyle;
		eastFlags = scratchFlags;
		findBottomBorder(bottomCellFormat, bottomAnchor, rightAnchor);
		southStyle = scratchStyle;
		southFlags = scratchFlags;

		diagonalStyle = topRangeFormat.getDiagonalStyle();
		diagonalFlags = topRangeFormat.getDiagonalLine();
		diagonalDown = topRangeFormat.getDiagonalColor();
	}


	private void loadRightEdges(SelectionRegion rangeList) {
		Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());
		rightEdgeStyle = 0;
		rightEdgeFlags = 0;
		int rangeListSize = rangeList.size();
		// The inner right edge is taken from the first range wider than one column.
		for (int i = 0; i < rangeListSize; i++) {
			CellRange rangeListEntry = rangeList.getRange(i);
			int topAnchor = rangeListEntry.getFirstRow();
			int leftAnchor = rangeListEntry.getFirstColumn();
			int rightAnchor = rangeListEntry.getLastColumn();
			// An inner right edge exists only when the range spans at least two columns. For B2:D4
			// the difference is 2, and B2's right border becomes the starting value.
			if (rightAnchor - leftAnchor > 0) {
				CellFormat sf = sheet.getCellFormatAt(topAnchor, leftAnchor);
				rightEdgeStyle = sf.getRightBorderStyle();
				rightEdgeFlags = sf.getRightBorderFlags();
				break;
			}
		} // next RangeList entry
	}
	
	
	private void loadRightEdge(CellRange cellRange) {
		Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());
		rightEdgeStyle = 0;
		rightEdgeFlags = 0;
		int topAnchor = cellRange.getFirstRow();
		int leftAnchor = cellRange.getFirstColumn();
		int rightAnchor = cellRange.getLastColumn();
		if (rightAnchor - leftAnchor > 0) {
			CellFormat sf = sheet.getCellFormatAt(topAnchor, leftAnchor);
			rightEdgeStyle = sf.getRightBorderStyle();
			rightEdgeFlags = sf.getRightBorderFlags();
		}
	}
	
	
	private void loadBottomEdges(SelectionRegion rangeList) {
		Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());
		bottomEdgeStyle = 0;
		bottomEdgeFlags = 0;
		int rangeListSize = rangeList.size();
		// The inner bottom edge is taken from the first range taller than one row.
		for (int i = 0; i < rangeListSize; i++) {
			CellRange rangeListEntry = rangeList.getRange(i);
			int topAnchor = rangeListEntry.getFirstRow();
			int bottomAnchor = rangeListEntry.getLastRow();
			int leftAnchor = rangeListEntry.getFirstColumn();
			// The same rule applies to rows. For B2:D4 the difference is 2, and B2's bottom border
			// starts the inner bottom edge.
			if (bottomAnchor - topAnchor > 0) {
				CellFormat sf = sheet.getCellFormatAt(topAnchor, leftAnchor);
				bottomEdgeStyle = sf.getBottomBorderStyle();
				bottomEdgeFlags = sf.getBottomBorderFlags();
				break;
			}
		} // next RangeList entry
	}
	
	
	private void loadBottomEdge(CellRange cellRange) {
		Sheet sheet = this.book.getSheet(this.book.getActiveSheetIndex());
		bottomEdgeStyle = 0;
		bottomEdgeFlags = 0;
		int topAnchor = cellRange.getFirstRow();
		int bottomAnchor = cellRange.getLastRow();
		int leftAnchor = cellRange.getFirstColumn();
		if (bottomAnchor - topAnchor > 0) {
			CellFormat sf = sheet.getCellFormatAt(topAnchor, leftAnchor);
			bottomEdgeStyle = sf.getBottomBorderStyle();
			bottomEdgeFlags = sf.getBottomBorderFlags();
		}
	}
	

	private void loadColumnWidth(CellFormat topRangeFormat) {
		columnWidth = topRangeFormat.getColumnWidth();
	}

 
	private void loadFont(CellFormat topRangeFormat) {
		FontFormat ff = book.getFormatSettings().get(topRangeFormat.getFontIndex());
		// cellStyleIndex keeps the top-left cell's font format index and is never compared
		// afterwards.
		cellStyleIndex = topRangeFormat.getFontIndex();
		fontCharset = ff.getCharset();
		fontName = ff.getFontName();
		fontSize = ff.getFontSize();
		fontUnderline = ff.getUnderline();
		fontColor = toInt(ff.getFontColor());
		fontBold = toInt(ff.isBold());
		fontItalic = toInt(ff.isItalic());
		fontScript = toInt(ff.getScriptA() || ff.getScriptB());
		fontStrike = toInt(ff.isStrikeout());
	}

   /**
    * Consider the values in this cell format and compare them to previously saved values.
    * If a value in this cell does not agree with a previously accepted value, then put the
    * previously accepted value into a don't care state.
    * 
    * @param cf
    *           This is a cell from the set of cells currently being processed.
    */
	private void compareSingle(CellFormat cf) {
   	
		// Borders are left out here because they need the cell's position. Callers pair this call
		// with compareBorders where borders apply.
		compareCharacterProps(cf);
		compareBorderStyle(cf);
		// Borders are compared separately by compareBorders.
		
		// PROTECTION AND COLUMN PARAMETERS
		
		compareProtection(cf);
		compareColumnFormat(cf);
		
		// FONTS
		compareFont(book.getFormatSettings().get(cf.getFontIndex()));
		    	
	} // End compareSingle


	/**
	 * Compare the borders of one cell with the collected border values and mark
	 * those that differ.
	 * 
	 * @param sf
	 *        the current cell format object
	 * @param row
	 *        the row index of this format object
	 * @param col
	 *        the column index of this format object
	 * @param west
	 *        true if this is the western border
	 * @param north
	 *        true if this is the northern border
	 * @param east
	 *        true if this is the eastern border
	 * @param south
	 *        true if this is the southern border
	 */
	private void compareBorders(CellFormat sf, int row, int col, boolean west, boolean north, boolean east, boolean south) {
		if (west) {
			// West edge
			findLeftBorder(sf, row, col);
			// Once a border holds UNSET_MARK its guard skips it, so the first mismatch marks it
			// for the rest of the scan. The style is set to 56 together with the mark.
			if (westFlags != UNSET_MARK && (westStyle != scratchStyle || westFlags != scratchFlags)) {
				westStyle = 56;
				westFlags = UNSET_MARK;
			}

			if (east) {
				findRightBorder(sf, row, col);
				if (eastFlags != UNSET_MARK && (eastStyle != scratchStyle || eastFlags != scratchFlags)) {
					eastStyle = 56;
					eastFlags = UNSET_MARK;
				}
			} else {
				// A west cell that is not also on the east edge has its right border inside the
				// range, so that border is compared with the inner vertical edge.
				if (rightEdgeFlags != UNSET_MARK && (rightEdgeStyle != sf.getRightBorderStyle() || rightEdgeFlags != sf.getRightBorderFlags())) {
					rightEdgeStyle = 56;
					rightEdgeFlags = UNSET_MARK;
				}
			}
		} else {
			// Inner vertical edges
			if (east) {
				// Cells off the west edge have their left border inside the range, so it is
				// checked against the inner vertical edge as well. A middle cell is checked on
				// both sides, so an inner vertical edge stays common only if every inner line
				// agrees with it.
				if (rightEdgeFlags != UNSET_MARK && (rightEdgeStyle != sf.getLeftBorderStyle() || rightEdgeFlags != sf.getLeftBorderFlags())) {
					rightEdgeStyle = 56;
					rightEdgeFlags = UNSET_MARK;
				}
				findRightBorder(sf, row, col);
				if (eastFlags != UNSET_MARK && (eastStyle != scratchStyle || eastFlags != scratchFlags)) {
					eastStyle = 56;
					eastFlags = UNSET_MARK;
				}
			} else {
				if (rightEdgeFlags != UNSET_MARK && (rightEdgeStyle != sf.getLeftBorderStyle() || rightEdgeFlags != sf.getLeftBorderFlags())) {
					rightEdgeStyle = 56;
					rightEdgeFlags = UNSET_MARK;
				}
				if (rightEdgeFlags != UNSET_MARK && (rightEdgeStyle != sf.getRightBorderStyle() || rightEdgeFlags != sf.getRightBorderFlags())) {
					rightEdgeStyle = 56;
					rightEdgeFlags = UNSET_MARK;
				}
			}
		}

		// Rows follow the same pattern as columns. The north edge uses the bottom border of the
		// row above when it is set. Inner rows compare both their top and bottom borders with the
		// inner horizontal edge.
		if (north) {
			// North edge
			findTopBorder(sf, row, col);
			if (northFlags != UNSET_MARK && (northStyle != scratchStyle || northFlags != scratchFlags)) {
				northStyle = 56;
				northFlags = UNSET_MARK;
			}

			if (south) {
				findBottomBorder(sf, row, col);
				if (southStyle != scratchStyle || southFlags != scratchFlags) {
					southStyle = 56;
					southFlags = UNSET_MARK;
				}
			} else {
				if (bottomEdgeFlags != UNSET_MARK && (bottomEdgeStyle != sf.getBottomBorderStyle() || bottomEdgeFlags != sf.getBottomBorderFlags())) {
					bottomEdgeStyle = 56;
					bottomEdgeFlags = UNSET_MARK;
				}
			}
		} else {
			// Inner horizontal edges
			if (south) {
				if (bottomEdgeFlags != UNSET_MARK && (bottomEdgeStyle != sf.getTopBorderStyle() || bottomEdgeFlags != sf.getTopBorderFlags())) {
					bottomEdgeStyle = 56;
					bottomEdgeFlags = UNSET_MARK;
				}

				findBottomBorder(sf, row, col);
				if (southStyle != scratchStyle || southFlags != scratchFlags) {
					southStyle = 56;
					southFlags = UNSET_MARK;
				}
			}
			else {
				if (bottomEdgeFlags != UNSET_MARK && (bottomEdgeStyle != sf.getTopBorderStyle() || bottomEdgeFlags != sf.getTopBorderFlags())) {
					bottomEdgeStyle = 56;
					bottomEdgeFlags = UNSET_MARK;
				}
				if (bottomEdgeFlags != UNSET_MARK && (bottomEdgeStyle != sf.getBottomBorderStyle() || bottomEdgeFlags != sf.getBottomBorderFlags())) {
					bottomEdgeStyle = 56;
					bottomEdgeFlags = UNSET_MARK;
				}
			}
		}

		// Band 4: diagonals
		if (diagonalFlags != UNSET_MARK && (diagonalStyle != sf.getDiagonalStyle() || diagonalFlags != sf.getDiagonalLine())) {
			// Only the diagonal style and flags are compared per cell; diagonalDown keeps the
			// value read from the top-left cell.
			diagonalStyle = 56;
			diagonalFlags = UNSET_MARK;
		}
	}


	private void checkHorizontalBand(CellFormat sf, int row, boolean north, boolean south) {
		// Intentionally empty.
	}


	private void checkVerticalBand(CellFormat sf, int row, boolean north, boolean south) {
		// Intentionally empty.
	}


	/**
	 * Get the left border of a cell. The right border of the left neighbour is
	 * used when it is set, otherwise the cell's own left border.
	 * 
	 * @param signalCell
	 * 		signal cell
	 * @param row
	 *        the row number of the signaling cell.
	 * @param col
	 *        the column number of the signaling cell.
	 */
	private void findLeftBorder(CellFormat signalCell, int row, int col) {

		// The left neighbour's right border wins when its flags are non-zero, so a border drawn
		// from either side is found. In column 0 there is no neighbour and the cell's own left
		// border is used.
		if (0 <= col - 1) {
			CellFormat sf = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(row, col - 1);
			if (sf.getRightBorderFlags() != 0) {
				scratchStyle = sf.getRightBorderStyle();
				scratchFlags = sf.getRightBorderFlags();
				return;
			}
		}
		scratchStyle = signalCell.getLeftBorderStyle();
		scratchFlags = signalCell.getLeftBorderFlags();
	}
	

	/**
	 * Get the top border of a cell. The bottom border of the cell above is
	 * used when it is set, otherwise the cell's own top border.
	 * 
	 * @param signalCell
	 *        the signal cell.
	 * @param row
	 *        the row number of the signaling cell.
	 * @param col
	 *        the column number of the signaling cell.
	 */
	private void findTopBorder(CellFormat signalCell, int row, int col) {

		// This mirrors findLeftBorder on rows. The bottom border of the row above wins when its
		// flags are non-zero, and row 0 uses the cell's own top border.
		if (0 <= row - 1) {
			CellFormat sf = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(row - 1, col);
			if (sf.getBottomBorderFlags() != 0) {
				scratchStyle = sf.getBottomBorderStyle();
				scratchFlags = sf.getBottomBorderFlags();
				return;
			}
		}
		scratchStyle = signalCell.getTopBorderStyle();
		scratchFlags = signalCell.getTopBorderFlags();

	}


	/**
	 * Get the right border of a cell. The cell's own right border is used when
	 * it is set, otherwise the left border of the right neighbour.
	 * 
	 * @param sf
	 *        the signal cell
	 * @param row
	 *        the row number of the signaling cell.
	 * @param col
	 *        the column number of the signaling cell.
	 */
	private void findRightBorder(CellFormat sf, int row, int col) {

		// The order is the reverse of findLeftBorder: the cell's own right border is tried first,
		// then the right neighbour's left border. Column 255 is treated as the last column, and
		// beyond it both scratch values become 0.
		if (sf.getRightBorderFlags() != 0) {
			scratchStyle = sf.getRightBorderStyle();
			scratchFlags = sf.getRightBorderFlags();
			return;
		} else if (col + 1 <= CellRange.MAX_COLUMN) {
			CellFormat rightNeighborFormat = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(row, col + 1);
			scratchStyle = rightNeighborFormat.getLeftBorderStyle();
			scratchFlags = rightNeighborFormat.getLeftBorderFlags();
		} else {
			scratchStyle = 0;
			scratchFlags = 0;
		}
	}


	/**
	 * Get the bottom border of a cell. The cell's own bottom border is used
	 * when it is set, otherwise the top border of the cell below.
	 * 
	 * @param sf
	 *        the signal cell
	 * @param row
	 *        the row number of the signaling cell.
	 * @param col
	 *        the column number of the signaling cell.
	 */
	private void findBottomBorder(CellFormat sf, int row, int col) {

		// The cell's own bottom border is tried first, then the top border of the row below. Row
		// 65535 is treated as the last row, and beyond it both scratch values become 0.
		if (sf.getBottomBorderFlags() != 0) {
			scratchStyle = sf.getBottomBorderStyle();
			scratchFlags = sf.getBottomBorderFlags();
			return;
		} else if (row + 1 <= CellRange.MAX_ROW) {
			CellFormat bottomNeighborFormat = book.getSheet(book.getActiveSheetIndex()).getCellFormatAt(row + 1, col);
			scratchStyle = bottomNeighborFormat.getTopBorderStyle();
			scratchFlags = bottomNeighborFormat.getTopBorderFlags();
		} else {
			scratchStyle = 0;
			scratchFlags = 0;
		}
	}


   /**
    * Compare cell formats, assumed to be siblings, to determine common character formats.
    * 
    * @param cp
    *           the character properties that we are testing.
    */
   private final void compareCharacterProps(CellFormat cp) {
      // Each field starts with the top-left cell's value. The first cell that differs moves it to
      // its mixed value, and the guard keeps it there for the rest of the scan.
      if (commonXfIndex != -1 && cp.getXfIndex() != commonXfIndex) {
         commonXfIndex = -1;
      }
      if (commonPattern != -1 && cp.getPattern() != commonPattern) {
         commonPattern = -1;
      }
      if (commonFontIndex != -1 && cp.getFontIndex() != commonFontIndex) {
         commonFontIndex = -1;
      }
      if (commonWrapFlag != 2 && toInt(cp.isWrapText()) != commonWrapFlag) {
         commonWrapFlag = 2;
      }
      if (commonLockedFlag != 2 && toInt(cp.isLocked()) != commonLockedFlag) {
         commonLockedFlag = 2;
      }
      if (commonShrinkFlag != 2 && toInt(cp.isShrinkToFit()) != commonShrinkFlag) {
         commonShrinkFlag = 2;
      }
      if (commonIndentLevel != -1 && cp.getIndent() != commonIndentLevel) {
         commonIndentLevel = -1;
      }
   } // End compareCharacterProps


   /**
    * Compare cell formats, assumed to be siblings, to determine common border style formats.
    * 
    * @param cp
    *           the character properties that we are testing.
    */
   private void compareBorderStyle(CellFormat cp) {
      if (commonBorderStyle != -1 && commonBorderStyle != cp.getPattern()) {
         commonBorderStyle = -1;
      }
      // This swap on pattern 1 matches loadCommonBorder. If the two fell out of step, every
      // solid-filled cell would compare as different.
      if (cp.getPattern() == 1) {
      	if (commonBorderTop != -1 && commonBorderTop != cp.getFillForeground()) {
      		commonBorderTop = -1;
      	}
      	if (commonBorderBottom != -1 && commonBorderBottom != cp.getFillBackground()) {
      		commonBorderBottom = -1;
      	}
      } else {
      	if (commonBorderTop != -1 && commonBorderTop != cp.getFillBackground()) {
      		commonBorderTop = -1;
      	}
      	if (commonBorderBottom != -1 && commonBorderBottom != cp.getFillForeground()) {
      		commonBorderBottom = -1;
      	}
      }
   } // End compareBorderStyle


   /**
    * Compare cell formats, assumed to be siblings, to determine common protection states.
    * 
    * @param cp
    *           the character properties that we are testing.
    */
   private void compareProtection(CellFormat cp) {
      if (commonProtectedFlag != 2 && commonProtectedFlag != toInt(cp.isLocked())) {
         commonProtectedFlag = 2;
      }
      if (commonHiddenFlag != 2 && commonHiddenFlag != toInt(cp.isHidden())) {
         commonHiddenFlag = 2;
      }
   } // End compareProtection


   /**
    * Compare cell formats, assumed to be siblings, to determine common column formats.
    * 
    * @param cf
    *           the cell format that we are testing.
    */
   private void compareColumnFormat(CellFormat cf) {
      if (columnWidth != -1 && columnWidth != cf.getColumnWidth()) {
         columnWidth = -1;
      }
   } // End compareColumnFormat


   /**
    * Compare cell formats, assumed to be siblings, to determine common font formats.
    * 
    * @param ff
    *           the font format that we are testing.
    */
   private void compareFont(FontFormat ff) {

      if (fontCharset != 56 && fontCharset != ff.getCharset()) {
         fontCharset = 56;
      }
      if (fontName != "" && !Objects.equals(fontName, ff.getFontName())) {
         fontName = "";
      }
      if (fontSize != -1.0F && fontSize != ff.getFontSize()) {
         fontSize = -1.0F;
      }
      if (fontUnderline != -1 && fontUnderline != ff.getUnderline()) {
         fontUnderline = -1;
      }
      if (fontColor != 2 && fontColor != toInt(ff.getFontColor())) {
         fontColor = 2;
      }
      if (fontBold != 2 && fontBold != toInt(ff.isBold())) {
         fontBold = 2;
      }
      if (fontItalic != 2 && fontItalic != toInt(ff.isItalic())) {
         fontItalic = 2;
      }
      if (fontScript != 2 && fontScript != toInt(ff.getScriptA() || ff.getScriptB())) {
         fontScript = 2;
      }
      if (fontStrike != 2 && fontStrike != toInt(ff.isStrikeout())) {
         fontStrike = 2;
      }
   } // End compareFont


   /**
    * Return the boolean converted to 0 or 1
    * 
    * @param b
    *           the boolean value to be converted
    * @return 0 if b is false, or 1 if b is true.
    */
	private int toInt(boolean b) {
		return b ? 1 : 0;
	}


   /**
    * Return the common xf index for this instance of this selection.
    * 
    * @return the xf index for this instance
    */
   public final int getCommonXfIndex() {

      return commonXfIndex;
   } // End getCommonXfIndex


   /**
    * Return the common pattern for this instance of this selection.
    * 
    * @return the pattern index for this instance
    */
   public final byte getCommonPattern() {

      return commonPattern;
   } // End getCommonPattern


   /**
    * Return the common font index for this instance of this selection.
    * 
    * @return the font index for this instance
    */
   public final int getCommonFontIndex() {

      return commonFontIndex;
   } // End getCommonFontIndex


   public final int getCommonWrapFlag() {

      return commonWrapFlag;
   } // End getCommonWrapFlag


   public final int getCommonShrinkFlag() {

      return commonShrinkFlag;
   } // End getCommonShrinkFlag


   public final int getCommonLockedFlag() {

      return commonLockedFlag;
   } // End getCommonLockedFlag


   public final int getCommonIndentLevel() {

      return commonIndentLevel;
   } // End getCommonIndentLevel


   /**
    * Return the common top value for this instance of this selection.
    * 
    * @return the top value for this instance
    */
   public final byte getCommonBorderTop() { return commonBorderTop; }


   /**
    * Return the common bottom value for this instance of this selection.
    * 
    * @return the bottom value for this instance
    */
   public final byte getCommonBorderBottom() { return commonBorderBottom; }


   /**
    * Return the common style value for this instance of this selection.
    * 
    * @return the style value for this instance
    */
   public final byte getCommonBorderStyle() { return commonBorderStyle; }


   public final int getCommonProtectedFlag() {

      return commonProtectedFlag;
   } // End getCommonProtectedFlag


   public final int getCommonHiddenFlag() {

      return commonHiddenFlag;
   } // End getCommonHiddenFlag


   /**
    * Return the westmost border style for the northwest cell in this rangelist.
    * 
    * @return the border style
    */
   public final byte getWestStyle() {

      return westStyle;
   } // End getWestStyle


   /**
    * Return the westmost border flags for this rangelist.
    * 
    * @return the border flags.
    */
   public final byte getWestFlags() {

      return westFlags;
   } // End getWestFlags


   /**
    * Return the northmost border style for the northwest cell in this rangelist.
    * 
    * @return the border style
    */
   public final byte getNorthStyle() {

      return northStyle;
   } // End getNorthStyle


   /**
    * Return the northmost border flags for this rangelist.
    * 
    * @return the border flags.
    */
   public final byte getNorthFlags() {

      return northFlags;
   } // End getNorthFlags


   /**
    * Return the easternmost border style for the southeast cell in this rangelist.
    * 
    * @return the border style
    */
   public final byte getEastStyle() {

      return eastStyle;
   } // End getEastStyle


   /**
    * Return the easternmost border flags for this rangelist.
    * 
    * @return the border flags.
    */
   public final byte getEastFlags() {

      return eastFlags;
   } // End getEastFlags


   /**
    * Return the southernmost border style for the southeast cell in this rangelist.
    * 
    * @return the border style
    */
   public final byte getSouthStyle() {

      return southStyle;
   } // End getSouthStyle


   /**
    * Return the south border flags for this rangelist.
    * 
    * @return the border flags.
    */
   public final byte getSouthFlags() {

      return southFlags;
   } // End getSouthFlags


   /**
    * Return the common inter-cell right border style for this instance of this selection.
    * 
    * @return the border style for this instance
    */
   public final byte getRightEdgeStyle() {

      return rightEdgeStyle;
   } // End getRightEdgeStyle


   /**
    * Return the common inter-cell right border flags for this instance of this selection.
    * 
    * @return the border flags for this instance
    */
   public final byte getRightEdgeFlags() {

      return rightEdgeFlags;
   } // End getRightEdgeFlags


   /**
    * Return the common inter-cell bottom border style for this instance of this selection.
    * 
    * @return the border style for this instance
    */
   public final byte getBottomEdgeStyle() {

      return bottomEdgeStyle;
   } // End getBottomEdgeStyle


   /**
    * Return the common inter-cell bottom border flags for this instance of this selection.
    * 
    * @return the border flags for this instance
    */
   public final byte getBottomEdgeFlags() {

      return bottomEdgeFlags;
   } // End getBottomEdgeFlags


   /**
    * Return the common diagonal border style for this instance of this selection.
    * 
    * @return the border style for this instance
    */
   public final byte getDiagonalStyle() {

      return diagonalStyle;
   } // End getDiagonalStyle


   /**
    * Return the common diagonal border flags for this instance of this selection.
    * 
    * @return the border flags for this instance
    */
   public final byte getDiagonalFlags() {

      return diagonalFlags;
   } // End getDiagonalFlags


   /**
    * Return the common diagonal-down value for this instance of this selection.
    * 
    * @return the diagonal-down value for this instance
    */
   public final byte getDiagonalDown() {

      return diagonalDown;
   } // End getDiagonalDown


   /**
    * Return the multi-row and multi-column state of this selection.
    * 
    * @return 0 to 3 depending on whether the ranges span several rows and columns
    */
   public final int getMergeResult() {

      return mergeResult;
   } // End getMergeResult


   /**
    * Return the column width for this instance of this selection. This value will either be a real column width or -1.
    * 
    * @return the column width for this instance
    */
   public final short getColumnWidth() {

      return columnWidth;
   } // End getColumnWidth


   /**
    * Return the font charset value for this instance of this selection. This value will either be a real value or DON'T_CARE.
    * 
    * @return the character set value for this instance
    */
   public final byte getFontCharset() {

      return fontCharset;
   } // End getFontCharset


   /**
    * Return the font name for this instance of this selection. This value will either be a real value or DON'T_CARE.
    * 
    * @return the font name for this instance
    */
   public final String getFontName() {

      return fontName;
   } // End getFontName


   /**
    * Return the font size for this instance of this selection. This value will either be a real value or DON'T_CARE.
    * 
    * @return the font size for this instance
    */
   public final float getFontSize() {

      return fontSize;
   } // End getFontSize


   /**
    * Return the common underline style for this instance of this selection. This value will either be a real value or DON'T_CARE.
    * 
    * @return the underline style for this instance
    */
   public final byte getFontUnderline() {

      return fontUnderline;
   } // End getFontUnderline


   /**
    * Return the common color toggle value for this instance of this selection. This value will either be a real value or a
    * tristate value.
    * 
    * @return the color toggle value for this instance
    */
   public final int getFontColor() {

      return fontColor;
   } // End getFontColor


   /**
    * Return the common bold toggle value for this instance of this selection. This value will either be a real value or a
    * tristate value.
    * 
    * @return the bold toggle value for this instance
    */
   public final int getFontBold() {

      return fontBold;
   } // End getFontBold


   /**
    * Return the common italic toggle value for this instance of this selection. This value will either be a real value or a
    * tristate value.
    * 
    * @return the italic toggle value for this instance
    */
   public final int getFontItalic() {

      return fontItalic;
   } // End getFontItalic


   /**
    * Return the common strikethrough toggle value for this instance of this selection. This value will either be a real value
    * or a tristate value.
    * 
    * @return the strikethrough toggle value for this instance
    */
   public final int getFontStrike() {

      return fontStrike;
   } // End getFontStrike


   /**
    * Return the common script toggle value for this instance of this selection. This value will either be a real value or a
    * tristate value.
    * 
    * @return the script toggle value for this instance
    */
   public final int getFontScript() {

      return fontScript;
   } // End getFontScript


   //*********************************************
   // TEST METHODS
   //*********************************************

   /**
    * Test whether common cell formats have been found.
    * 
    * @return true if common cell formats have been found.
    */
   public final boolean hasCommonCellFormats() {

      // The indent level is not part of this test.
      return commonXfIndex != -1 && commonPattern != -1 && commonFontIndex != -1 && commonWrapFlag != 2
         && commonLockedFlag != 2 && commonShrinkFlag != 2;
   } // End hasCommonCellFormats


   /**
    * Test whether common border style values have been found.
    * 
    * @return true if common border style values have been found.
    */
   public final boolean hasCommonBorderStyles() { return commonBorderStyle != -1 && commonBorderBottom != -1 && commonBorderTop != -1; }


   /**
    * Test whether common protection states have been found.
    * 
    * @return true if common protection states have been found.
    */
   public final boolean hasCommonProtectionStates() {

      return commonProtectedFlag != 2 && commonHiddenFlag != 2;
   } // End hasCommonProtectionStates


   /**
    * Test whether common border formats have been found.
    * 
    * @return true if common border formats have been found.
    */
   public final boolean hasCommonBorders() {

      // Only the outer and diagonal fields are tested; the inner right and bottom edge fields are
      // not included.
      return westFlags != UNSET_MARK && northFlags != UNSET_MARK && eastFlags != UNSET_MARK && southFlags != UNSET_MARK
         && diagonalFlags != UNSET_MARK && diagonalDown != UNSET_MARK;
   } // End hasCommonBorders


   /**
    * Test whether common column formats have been found.
    * 
    * @return true if common column formats have been found.
    */
   public final boolean hasCommonColumnFormat() {

      return columnWidth != -1;
   } // End hasCommonColumnFormat


   /**
    * Test whether common font formats have been found.
    * 
    * @return true if common font formats have been found.
    */
   public final boolean hasCommonFonts() {

      // The markers tested here must match the values compareFont writes for a mixed font.
      return fontCharset != 56 && !fontName.equals("")
         && fontSize != -1.0F && fontUnderline != -1
         && fontColor != 2 && fontBold != 2 && fontItalic != 2 && fontScript != 2
         && fontStrike != 2;
   } // End hasCommonFonts


   /**
    * Test whether all common formats have been found.
    * 
    * @return true if all common formats have been found.
    */
   public final boolean hasAllCommonFormats() {

      return hasCommonCellFormats() && hasCommonBorders() && hasCommonFonts() && hasCommonColumnFormat() && hasCommonBorderStyles() && hasCommonProtectionStates();
   } // End hasAllCommonFormats


} // End class CellRangeFormat
