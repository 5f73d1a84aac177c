/*
 * Turns a formula token stream (rgce) that names a cell, a range or a list of references into a
 * flat array of cell values, as Strings or as Doubles. evaluate reads a length short and the first
 * token through a FormulaWriter, then picks one handler by token kind. Each handler decodes an
 * Area3DPtg, resolves its sheet through the workbook's name table, string table and a format
 * filter, and either reads cells or, when isExternalRef is false, builds placeholder values. The
 * workbook given to the constructor is the only state, and createFormulaFilter can mark it
 * invalid.
 */
package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.base.util.ValueProvider;
import com.tf.cvcalc.doc.Area3DPtg;
import com.tf.cvcalc.doc.CellData;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellRegion;
import com.tf.cvcalc.doc.LinkEntry;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterImporter;

import java.util.Vector;

public class FormulaValueReader implements ValueProvider {

  /**
   * Source of every lookup (name table, string table, sheets, settings); when null, isNullInput
   * rejects all input.
   */
  private Workbook ss;

  public FormulaValueReader(Workbook ssWorkbook) {
      ss = ssWorkbook;
  }
  
  public Double[] parseNumbers(byte[] rgce) {
      // With allow3D off, isInvalidRange rejects only null input.
      return parseNumbersOpt(rgce, false);
  }
  
  public Double[] parseNumbersOpt(byte[] rgce, boolean allow3D) {
      Object[] arr = evaluate(rgce, false, allow3D, true);
      // Null means the input was rejected, the length short was zero, the first token was not a
      // handled kind, or a handler refused the reference.
      if(arr == null)
	      return null;
    	  
      // Copied element by element because evaluateArea returns a plain Object[], which cannot be
      // cast to Double[] as a whole; entries may be null where getCellNumber found no data.
      Double[] darr = new Double[arr.length];
      for(int i=0; i < darr.length; i++) {
	      darr[i] = (Double)arr[i];
      }
      return darr;
   }
      
  public String[] parseStrings(byte[] rgce, boolean vertical_first) {
      // vertical_first only matters for Area3d areas with several rows and several columns, which
      // go to evaluateExternalArea.
      Object[] arr = evaluate(rgce, vertical_first, false, false);
      if(arr == null)
	      return null;
    	  
      String[] sarr = new String[arr.length];
      for(int i=0; i < sarr.length; i++) {
	      sarr[i] = (String)arr[i];
      }
      return sarr;
  }
  
  /**
   * Evaluate cells and return the result list.
   */
  private final Object[] evaluate(byte[] rgce, boolean vertical_first, boolean allow3D, boolean doubleMode) {
	      
      // In double mode with allow3D, input is also rejected when isFixedCell holds for any cell of
      // the decoded region.
      if ((!doubleMode && isNullInput(rgce)) || (doubleMode && isInvalidRange(rgce, allow3D)))
	      return null;

      //==- create a FormulaWriter instance.
      FormulaWriter fwriter = new FormulaWriter(ss, rgce);
      
      //==- get an array of calculated values corresponding with the formula. If
      //the size is zero, finish.
      if (fwriter.readShort() == 0)
		  return null;
      
      //==- get the first token.
      byte token = fwriter.readByte();
      
      // Only the first token selects the path; the chosen handler consumes whatever follows it.
      if (FormulaTokenKinds.isRef3d(token)) {
	      // Ptg Ref3d
    	  return evaluateReference(fwriter, doubleMode);
      } else if (FormulaTokenKinds.isMemFunc(token)) {
    	  //==- Ptg MemFunc
    	  return evaluateArea(fwriter, doubleMode);
      } else if (FormulaTokenKinds.isArea3d(token)) {
	      //==- Ptg Area3d
	      if (!doubleMode)
	    	  return evaluateRange(vertical_first, fwriter, doubleMode);
	      else
	    	  return evaluateRange(false, fwriter, doubleMode);	      
      } else if (FormulaTokenKinds.isAreaErr3d(token)) {
    	  // Ptg AreaErr3d
    	  return evaluateSimple(fwriter, doubleMode);
      } else if (FormulaTokenKinds.isRefErr3d(token)) {
    	  // Ptg RefErr3d (#REF!)
    	  return referenceErrorArray(doubleMode);
	  }
      // Every other first token yields null.
      return null;
  }

  /**
   * Returns 0 if the given Ptgs have no region or the region's sheet does not
   * exist, otherwise the xf index of the cell at the given offset in the first range.
   */
  public short getCellXfIndex(byte[] ptgs, int index) {
    
    // Returns 0 without touching the workbook when there are no tokens.
    if (ptgs == null)
	return 0;

    final CellRegion region = CellRegion.fromBytes(ss, ptgs);
    if (region == null)
	return 0;
    
    // get specific cell
    final Sheet sheet = ss.getSheet(region.getSheet());
    // Only the first range is used; it is fetched before the sheet check but only read after it.
    CellRange range = region.getRange(0);
    if (sheet == null)
	return 0;
    
    short result = 0;
    // Direction 1 walks down the rows from the first cell, any other direction along the columns:
    // first cell (4, 2), direction 1, index 3 gives cell (7, 2).
    if (range.getDirection() == 1) {
      result = sheet.getCell(range.getFirstRow() + index, range.getFirstColumn()).getFormatIndex();
    } else {
	result = sheet.getCell(range.getFirstRow(), range.getFirstColumn() + index).getFormatIndex();
    }

    return result;
  }
    
  private Object[] evaluateReference(FormulaWriter fwriter, boolean numberMode)
  {
    // A single reference is decoded with readRef, so first and last cell coincide.
    Area3DPtg rc = this.readFullRange(fwriter);
    
    Sheet sheet = this.resolveSheet(rc);
    if (sheet == null && isExternalRef(rc))
  	  return null;

    // isMultiCell compares the first and last index, so a reference whose two indexes differ is
    // refused.
    if (this.isMultiCell(rc))
      return null;

    if (this.isExternalRef(rc)) {
	// Reaching here with isExternalRef true means the earlier check guaranteed a non-null sheet.
	return this.readCellValues(sheet, getFirstRow(rc), getFirstColumn(rc), numberMode);	
    } else {
      return this.referenceErrorValues(numberMode);
    }
  }
  
  /**
   * Reads the single cell at the given position as text or as number.
   */
private Object[] readCellValues(Sheet sheet, int row, int col, boolean numberMode) {
	if (!numberMode) {
		// A null sheet gives an empty string in text mode; number mode relies on the caller having
		// a sheet.
		return new String[] { (sheet == null ? "" : sheet.getCellText(row, col)) };
	} else {
		return new Double[] { this.getCellNumber(sheet, row, col) };
	}
}

private Object[] referenceErrorValues(boolean numberMode)
  {
	if (!numberMode)
	  {
	    return new String[] { "#REF!" };
	  }
	else
	  {
	    // Number mode has no error value, so 1.0 stands in the place of #REF!.
	    return new Double[] { new Double(1.0d) };
	  }
  } 
  
  private Object[] evaluateArea(FormulaWriter fwriter, boolean numberMode)
  {
    // The short after the token is the member list's byte length; adding the current position
    // gives the absolute end of the loop.
    int limit = fwriter.readShort() + fwriter.getPosition();
    Vector vec = new Vector();

    int cnt = 0;

    // Each member adds one array to vec; any refused member aborts the whole result with null.
    while(fwriter.getPosition() < limit)
      {
        byte token = fwriter.readByte();
        // Ref3d members are decoded as single references, every other token as an area.
        if (FormulaTokenKinds.isRef3d(token))
          {
            Area3DPtg rc = this.readFullRange(fwriter);
            Sheet sheet = this.resolveSheet(rc);
            if ((sheet == null && isExternalRef(rc)) || isMultiCell(rc))
          	  return null;
          
            if (!isMultiCell(rc))
            {
              vec.add(this.readSingleCell(rc, sheet, numberMode));
              
              // Read after command
              if (cnt != 0)
                {
                  // From the second member on, one more byte after the member is consumed.
                  token = fwriter.readByte();
                }
            }
          }
        else
          {
            Area3DPtg rc = this.readRange (fwriter);            
            Sheet sheet = this.resolveSheet(rc);
            if ((sheet == null && isExternalRef(rc)) || isMultiCell(rc))
          	  return null;

            int row1 = getFirstRow(rc);
            int row2 = getLastRow(rc);
            int col1 = getFirstColumn(rc);
            int col2 = getLastColumn(rc);
            Object[] arr = null;
            // A single-column area is read down its rows; otherwise only the first row is read
            // across its columns, e.g. rows 2-5, columns 1-3 reads cells (2,1), (2,2), (2,3).
            if (col1 == col2)
              {
                // sameRow false makes blankValues use the "1.0" / "0.0" placeholder style.
                arr = this.dispatchArea (row1, row2, col1, rc, sheet, false, false, numberMode);
              }
            else // Horizontal Range
              {
                arr = this.dispatchArea (col1, col2, row1, rc, sheet, true, false, numberMode);
              }
            vec.add(arr);
            
            // Read after command
            if (cnt != 0)
              {
                token = fwriter.readByte();
              }
          } // if
        
        cnt ++;
      } // while
        
    // cnt equals the number of arrays added to vec.
    return concatValues(vec, cnt);
  }
    
  /**
   * Non-external references give the placeholder "1.0" or 1.0 instead of a cell value.
   */
  private Object[] readSingleCell(Area3DPtg rc, Sheet sht, boolean numberMode) {
	  if (!numberMode) {			  
		  String val = "";
		  if (isExternalRef(rc) )
		  {
			  val = this.getCellText(rc, sht);
		  } else
			  val = String.valueOf(1.0);
			  return new String[] { val };
	  } else {
		  Double[] arr = new Double[1];
		  if (isExternalRef(rc))
			  arr[0] = this.getCellNumber(sht, getFirstRow(rc), getFirstColumn(rc));
		  else if (!isExternalRef(rc)) {
			  arr[0] = new Double(1.0d);
		  }
		  return arr;
	  }
  }
    
	/**
	 * Text mode sends areas with several rows and several columns to evaluateExternalArea; number
	 * mode reads only their first row.
	 */
	private Object[] evaluateRange(boolean vertical, FormulaWriter fwriter, boolean numberMode) {
		Area3DPtg rc = this.readRange(fwriter);
        
		Sheet sheet = this.resolveSheet(rc);
		if (sheet == null && isExternalRef(rc))
			return null;

		if (this.isMultiCell(rc))
			return null;
        
		int row1 = getFirstRow(rc);
		int row2 = getLastRow(rc);
		int col1 = getFirstColumn(rc);
		int col2 = getLastColumn(rc);
      	
		// A single-column area is read down the rows of that column, e.g. rows 3-6 in column 2
		// reads (3,2) to (6,2).
		if (col1 == col2) {
			/// perpendicular
			return this.dispatchArea(row1, row2, col1, rc, sheet, false, true, numberMode);
		} else {
			if (!numberMode) {
				if (row1 == row2)
					// horizontal
					return this.dispatchArea(col1, col2, row1, rc, sheet, true,
							true, numberMode);
				else
					return evaluateExternalArea(rc, sheet, row1, row2, col1, col2, vertical);
			} else
				return this.dispatchArea(col1, col2, row1, rc, sheet, true,
						true, numberMode);
		}		
	}
	
  // Get the Ranges of values for the non 1-row area on external sheet.
  private String[] evaluateExternalArea(Area3DPtg rc, Sheet sheet, int row1, int row2, int col1, int col2, boolean vertical) {
		// Vertical reads the columns of the first row with content; otherwise the rows of the
		// first column with content.
		if (vertical) {
			String[] ret = null;
			if (isExternalRef(rc)) {
				int row = findFirstMismatchRow(row1, row2,col1, col2, sheet);
				ret = readRowStrings(col1, col2, row, sheet, vertical);
			} else {
				// A non-external reference gets one "1" followed by " " entries, one per column.
				ret = blankValues(col1, col2, true);
			}
			return ret;
		} else {
			String[] ret = null;
			if (isExternalRef(rc)) {
				int col = findFirstUsedColumn(row1, row2, col1, col2, sheet);
				ret = readRowStrings(row1, row2,
							col, sheet, vertical);
			} else {
				ret = blankValues(row1, row2, true);
			}
			return ret;
		}     
  } 
  

/**
 * Returns the first column from col1 to col2 holding a cell of the rows
 * row1 to row2 that is neither empty nor blank, or col1 if there is none.
 */
private int findFirstUsedColumn(int row1, int row2, int col1, int col2,
		Sheet sheet) {
	// Scans column by column; a null sheet ends the loop at once and col1 is returned.
	for (int col = col1; sheet != null && col <= col2; col ++) {
		for (int row = row1; row <= row2; row ++) {
			if (!(sheet.isEmptyCell(row, col))) {
				if (!(sheet
						.isEmptyString(row, col))) {
					return col;
				}
			}
		}
	}
	return col1;
}

/**
 * Returns the first existing row from row1 to row2 that is not empty
 * between col1 and col2, or row1 if there is none.
 */
private int findFirstMismatchRow(int row1, int row2, int col1, int col2,
		Sheet sheet) {
	// Rows that do not exist in the sheet are skipped.
	for (int row = row1; sheet != null && row <= row2; row ++) {
		if (sheet.getRow(row) != null) {
			if (!sheet.getRow(row).isRangeEmpty(col1, col2)) {
				return row;
			}
		}
	}
	return row1;
}

/**
 * Same result as referenceErrorValues: "#REF!" as text, 1.0 as a number.
 */
private Object[] referenceErrorArray(boolean numberMode)
  {
    if (!numberMode)
      {
    	  return new String[] { "#REF!" };
      }
    else
      {
        return new Double[] { new Double(1.0d) };
      }
  }
    
  /**
   * No sheet is resolved here; every result is a placeholder sized by the area.
   */
  private Object[] evaluateSimple (FormulaWriter fwriter, boolean numberMode)
  {
    Area3DPtg rc = this.readRange(fwriter);
    if (this.isMultiCell(rc))
      {
        return null;
      }
    
    int row1 = getFirstRow(rc);
    int row2 = getLastRow (rc);
    int col1 = getFirstColumn(rc);
    int col2 = getLastColumn (rc);
    if (col1 == col2) // perpendicular
      {
        // E.g. rows 2-4 in one column give ["1", " ", " "] as text or [1.0, 0.0, 0.0] as numbers.
        if (!numberMode)
        return this.blankValues(row1, row2, true);	
        else
        	return this.unitVector(row1, row2);
      }
    else if (row1 == row2) // horizontal
      {
        if (!numberMode)
        return this.blankValues(col1, col2, true);	
        else
        	return this.unitVector(col1, col2);
      }
    else
      {
    	// An area spanning several rows and columns collapses to one value.
    	return constantOneValues(numberMode);
      }
  }
    
  
  private Object[] constantOneValues(boolean numberMode) {
	 if (!numberMode)
	 {
		  return new String[] { "1" };
	 }
	 else
	 {
		return new Double[] { new Double(1.0d) };
  }
  
  }
  
  /**
   * row1 and row2 bound the moving index and row is the fixed one; vertical true fixes the row and
   * moves the column, false fixes the column and moves the row.
   */
  private String[] readRowStrings(int row1, int row2, int row, Sheet sheet, boolean vertical) {
		String[] ret;
		ret = new String[row2 - row1 + 1];
		int i = 0;
		
		for (int r = row1; r <= row2; r ++) {
			// fixed row
			if (sheet == null)
			{
				// A null sheet gives an empty string for each position.
				ret[i] = "";
			}
			else 
			{
				if (vertical) {
					ret[i] = sheet.getCellText(row, r);
				} else {
					if (!vertical)
						ret[i] = sheet.getCellText(r, row);
				}
			}
			i ++;
		}
		return ret;
  }
  
  /**
   * Same layout as readRowStrings but without a null-sheet check; callers only get here for
   * external references, where a null sheet was already refused.
   */
  private Double[] readRowNumbers(int row1, int row2, int row, Sheet sheet, boolean vertical) {
		Double[] ret = null;
		ret = new Double[row2 - row1 + 1];
		int i = 0;
		
		for (int r = row1; r <= row2; r ++) {
			if (vertical)
				// Column Change, Row fixed
				ret[i] = getCellNumber(
						sheet, row, r);
			else {
				if (!vertical)
					// Column Fixed, Row Change
					ret[i] = this.getCellNumber(sheet, r, row);
			}
			i ++;
		}
		return ret;
  }
  
  private String getCellText(Area3DPtg rc, Sheet sheet) {
    int col = getFirstColumn(rc);      
    int row = getFirstRow(rc);

    // Only the first cell of the reference is read.
    return sheet.getCellText(row, col);
  }
    
  private String[] blankValues(int row1, int row2, boolean vertical)
  {
    // The result holds one entry per index from row1 to row2.
    int row = Math.abs(row2 - row1) + 1;
    String[] ret = new String[row];

    int i = 0;
    for (int r = row1; r <= row2;)
      {
	// The vertical argument only chooses the placeholder style; callers pass sameRow or true.
	if (vertical)
	  {
	    // 여기서도 "" 로 해야 할 필요가 있을 듯한...-0-
	    ret[i] = " ";
	  }
	else if (!vertical)
	  {
	    ret[i] = String.valueOf(0.0d);
	  }
	i ++;
	
	r ++;
      }
    
    if (vertical)
      {
	// 1 입니다.
	ret[0] = "1";
      }
    else if (!vertical)
      {
	// E.g. indexes 4-6 with vertical false give ["1.0", "0.0", "0.0"].
	ret[0] = String.valueOf(1.0d);
      }
    
    return ret;
  }
    
  /**
   * Builds the numeric placeholder: 1.0 followed by zeros, e.g. indexes 2-4 give [1.0, 0.0, 0.0].
   */
  private Double[] unitVector(int row1, int row2) {
	  int row = Math.abs(row2 - row1) + 1;
	  Double[] ret = new Double[row];
	  
	  int i = 0;
	  for (int r = row1; r <= row2; ) {
		    // 여기서도 "" 로 해야 할 필요가 있을 듯한...-0-
		    ret[i] = new Double(0d);
		    i ++;
		    r ++;
	  }
	  
	  ret[0] = new Double(1d);
		return ret;
  }
  
  /**
   * row1 and row2 bound the moving index, fix is the fixed one, vertical picks the orientation for
   * the readers and sameRow only the placeholder style.
   */
  private Object[] dispatchArea(int row1, int row2, int fix,
          Area3DPtg rc, Sheet sheet, boolean vertical, boolean sameRow, boolean numberMode) {
    Object[] ret = null;
    if (this.isExternalRef(rc))
      {
    	if (!numberMode) {
    		ret = readRowStrings(row1, row2, fix, sheet, vertical);
    	} else
    		ret = readRowNumbers(row1, row2, fix, sheet, vertical);
      }
    else
      {
    	  if (!numberMode)
    	  ret = blankValues(row1, row2, sameRow);
    	  else
    		  ret = unitVector(row1, row2); 
      }
    
    return ret;
  }
    
    private boolean isInvalidRange(byte[] rgce, boolean allow3D) {
	
	// With allow3D off only null input is invalid; with it, an undecodable region is invalid and a
	// missing sheet is not.
	if (isNullInput(rgce)) return true;

	if (allow3D) {
	    CellRegion region = CellRegion.fromBytes(ss, rgce);
	    if(region == null)
	    	return true;
	    Sheet sheet = ss.getSheet(region.getSheet());
	    return sheet != null && containsFlaggedCell(region, sheet);
	} else {
	    return false;
	}
    }
    
    /**
     * Returns whether any cell of the region's ranges is flagged in the sheet.
     */
    private boolean containsFlaggedCell(CellRegion region, Sheet sheet) {
	// Checks every cell of every range and stops at the first one for which isFixedCell holds.
	int rangeSize = region.size();
	for (int n = 0; n < rangeSize; n ++) {
	    CellRange range = region.getRange(n);
	    for (int i = range.getFirstRow(); i <= range.getLastRow(); i ++) {
			for (int j = range.getFirstColumn(); j <= range.getLastColumn(); j ++) {
			    if (sheet.isFixedCell(i, j)) {
			    	return true;
			    }
			}
	    }
	}
	return false;
    }

  /**
   * No data gives null, number and formula cells give their stored double, and any other cell
   * gives 0.0.
   */
  private Double getCellNumber (Sheet sheet, int row, int col) {
    if (sheet.isNoData(row, col)) {
      return null;
    } else if (sheet.isNumberCell (row, col)) {
      return Double.valueOf(sheet.getCellDouble(row, col));
    } else if (sheet.isFormulaCell (row, col)) {
      return Double.valueOf(sheet.getCellDouble(row, col));
    } else {
      return Double.valueOf(0.0d);
    }
  }
    
    private static final int clearSignBit(int num) {
	
	// Clears bit 31 so the value is never negative, e.g. -1 becomes 0x7FFFFFFF.
	return (0x7FFFFFFF & num);
    }
    
    protected static final byte clearHighBit(byte b) {
	// Keeps the low seven bits of the byte.
	return (byte) (b & (byte) 0x7f);
    }
    
    protected static final int clearFlagBits16(int n) {

	// Keeps the low fifteen bits, e.g. 0x8005 becomes 5.
	return (n & 0x7FFF);
    }
    
    protected boolean isAutoRecalc() {
	// Needs a non-null workbook.
	return ss.getSettings().isAutoRecalc();
    }
    
    private static final int getFirstRow(Area3DPtg rc)
    {
    	// Row and column values are read with the sign bit cleared.
    	return clearSignBit(rc.getFirstRow());
    }

    private static final int getLastRow(Area3DPtg rc)
    {
    	return clearSignBit(rc.getLastRow());
    }
    
    private static final int getFirstColumn(Area3DPtg rc)
    {
    	return clearSignBit(rc.getFirstColumn());
    }

    private static final int getLastColumn(Area3DPtg rc)
    {
    	return clearSignBit(rc.getLastColumn());
    }

    private boolean isExternalRef (Area3DPtg rc)
    {
      // True only when neither index is -1.
      return (rc.getFirstIndex() != -1) && (rc.getLastIndex() != -1);
    }

    private Sheet resolveSheet (Area3DPtg rc)
    {
    	  // Sheet index to LinkEntry in the name table, its link index to CellData in the string
    	  // table, then a filter from that text, then the sheet.
    	  CellData srcData = this.getSheetEntry(rc);
          Workbook formulaFilter = this.createFormulaFilter(srcData);
          return srcData.getLayout(rc, this.ss, formulaFilter);
    }
    
    private CellData getSheetEntry (Area3DPtg rc)
    {
      // get LinkEntry from SupBook collection
    	LinkEntry entry = (LinkEntry)this.ss.getNameTable().get(rc.getSheetIndex());

      // get CellData based on the LinkEntry
      return (CellData)this.ss.getStringTable().get(entry.getLinkIndex());
    }

    private Workbook createFormulaFilter (CellData srcData)
    {
      try
        {
          // Any exception during detection marks the workbook invalid and passes on a null filter.
          return FilterImporter.detectFormatType(srcData.getText());
        }
      catch (Exception e)
        {
          this.ss.setValid(false);
          return null;
        }
    }
    private Area3DPtg readRange (FormulaWriter fwriter)
    {
      Area3DPtg cellRange = new Area3DPtg();
      // readArea fills the new Area3DPtg from the current position and advances the writer.
      fwriter.readArea(cellRange);
      return cellRange;
    }
    
    private Area3DPtg readFullRange (FormulaWriter fwriter)
    {
      Area3DPtg cellRange = new Area3DPtg();
      // readRef fills the new Area3DPtg from a single reference.
      fwriter.readRef(cellRange);
      return cellRange;
    }

    private boolean isMultiCell(Area3DPtg rc)
    {
    	return rc.getFirstIndex() != rc.getLastIndex();
    }

    private boolean isNullInput (byte[] ptgs)
    {
    	// A null workbook counts as null input, so no later step dereferences it.
    	return (this.ss == null || ptgs == null);
    }

    private Object[] concatValues(Vector vec, int size)
    {
      int totalSize = 0;
      int i = 0;
      // First pass sums the lengths and second pass copies in order, e.g. [a, b] and [c] give [a,
      // b, c]; every one of the first size entries must be a non-null array.
      for (i = 0; i < size; i ++)
        {
          Object[] arr = (Object[])vec.get(i);
          totalSize += arr.length;
        }

      int k = 0;
      Object[] total = new Object[totalSize];
      for (i = 0; i < size; i ++)
        {
          Object[] arr = (Object[])vec.get(i);
          System.arraycopy(arr, 0, total, k, arr.length);
          k += arr.length;
        }
      return total;
    }
}
