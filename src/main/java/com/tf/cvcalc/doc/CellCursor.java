package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.util.IndexRange;

public class CellCursor implements CellFormatProvider {
  
  /* true when the bounds reach the last row of the sheet */
  protected boolean allRows = false;
  
  
  /** 
   * locked, empty, in a merged range
   */
  private static final int LOCKED_EMPTY_MERGED = 1;
  
  /** 
   * locked, not empty, in a merged range
   */
  private static final int LOCKED_FILLED_MERGED = 2;
  
  /** 
   * not locked, empty, in a merged range
   */
  private static final int UNLOCKED_EMPTY_MERGED = 3;
  
  /** 
   * not locked, not empty, in a merged range
   */
  private static final int UNLOCKED_FILLED_MERGED = 4;
  
  /** 
   * not locked, not empty, not in a merged range
   */
  private static final int UNLOCKED_FILLED_UNMERGED = 5;
  
  /** 
   * locked, not empty, not in a merged range
   */
  private static final int LOCKED_FILLED_UNMERGED = 6;
  
  /** 
   * locked, empty, not in a merged range
   */
  private static final int LOCKED_EMPTY_UNMERGED = 7;
  
  /** 
   * not locked, empty, not in a merged range
   */
  private static final int UNLOCKED_EMPTY_UNMERGED = 8;
  
  
  /**
   * Bounds are inclusive and are recomputed by refreshBounds. The cur and stop fields hold scan
   * state shared by the private search methods, so one cursor serves one search at a time.
   */
  private int startRow, endRow;
  private int startCol, endCol;
  
  /**
   * The current scan position.
   */
  private int curRow, curCol;
  /**
   * The cell at which a full lap over the bounds ends.
   */
  private int stopRow, stopCol;
  
  /**
   * The merged range of the reference cell, taken at the start of each search. A scan then steps
   * over the other cells of that range instead of returning the same range again.
   */
  private boolean inMerge = false;
  private CellRange mergeRange = null;
  
  private Sheet sheet;
  
  public CellCursor(Sheet sheet){
    this.sheet = sheet;
  }
  
  /**
   * Gets the span of non-default xf format.
   * @return first and last non-default column, or (0, -1) if there is none
   */
  public IndexRange getUsedSpan() {
    // find the first column not equal to default
    short defaultFormatIndex = sheet.getDefaultFormatIndex();
    
    if (sheet.getRowInfo().size() == 0) {
      return new IndexRange(0, -1);
    }
  
    // O(n) operation
    int firstColumn = -1;
    // Columns run from 0 to 255.
    for (int i = 0; i <= CellRange.MAX_COLUMN; i++) {
      if (sheet.getRowFormatIndexAt(i) != defaultFormatIndex) {
        firstColumn = i;
        break;
      }
    }
    
    // if firstColumn is not found, it means the whole cells are default.
    if (firstColumn == -1) {
      return new IndexRange(0, -1);
    }
    
    // Keeps the last non-default column seen. Non-default columns 3 and 7 give (3, 7).
    int lastColumn = firstColumn;
    for (int i = firstColumn+1; i <= CellRange.MAX_COLUMN; i++) {
      if (sheet.getRowFormatIndexAt(i) != defaultFormatIndex) {
        lastColumn = i;
      }
    }
    
    return new IndexRange(firstColumn, lastColumn);
  }
  
  /**
   * Recomputes the inclusive bounds from the sheet. Every public search calls this first, so the
   * bounds follow the current sheet contents.
   */
  private void refreshBounds() {
    int firstRow= sheet.getFirstRow();
    int lastRow = sheet.getLastIndex();
    
    IndexRange usedSpan = getUsedSpan();
    // An empty sheet with no column span collapses the bounds to the single cell (0, 0).
    if((firstRow == 0) && (lastRow == -1) // no used rows
        && (usedSpan.getEnd() == -1 || usedSpan.getLength() == 0) // no column span
        ) {
      startRow = 0; endRow = 0;
      startCol = 0; endCol = 0; 
      return;
    }
    
    // column extent over all used rows
    int firstCol, lastCol;
    IndexRange range;
    firstCol = 0;
    lastCol = -1;
    range = null;

    // The column extent is widened over every used row. Rows without a range are skipped.
    for(int i = firstRow; i <= lastRow; i++){
      range = sheet.getColumnRange(i);
      if(range != null){
        if(i == firstRow){
          firstCol = range.getStart();
           lastCol = range.getStart();
        }else{
          firstCol = Math.min(firstCol, range.getStart());
        }
        if(range.getEnd() > lastCol) {
          lastCol = range.getEnd();
        }
      }
    }
    
    // endCol is one past the last used column, so a scan can step onto the empty cell just after
    // the content. It is capped at 255 when the last used column is 255 and the default format is
    // blank. For example, used columns 2..9 give startCol 2 and endCol 10.
    if (usedSpan.getLength() > 0) {
      startCol = Math.min(firstCol, usedSpan.getStart());
       lastCol = Math.max(lastCol,  usedSpan.getEnd());
      
      if (lastCol == CellRange.MAX_COLUMN && sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked()) {
        endCol = CellRange.MAX_COLUMN;
      } else {
        endCol = lastCol + 1;
      }
      
    } else {
      startCol = firstCol;

      if (lastCol == CellRange.MAX_COLUMN && sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked()) {
        endCol = CellRange.MAX_COLUMN;
      } else {
        endCol = lastCol + 1;
      }
    }
    
    // Rows follow the same rule as columns. Used rows 4..20 give startRow 4 and endRow 21. If the
    // last used row is 65535, endRow stays 65535 and allRows is set, which sends selection moves
    // to getNextCellInRange.
    startRow = firstRow;
    if (lastRow == CellRange.MAX_ROW) {
      endRow = lastRow;
      allRows = true;
    } else {
      endRow = lastRow + 1;
      allRows = false;
    }
  }
  
  private boolean isInBounds(int row, int column) {
    return row >= startRow && row <= endRow && column >= startCol && column <= endCol;
  }
  
  /**
   * Gets the next non-blank cell.
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @return next cell location
   */
  public CellLocation getNextCell(int row, int col) {
    refreshBounds();
    
    CellFormat curCellFormat = sheet.getCellFormatAt(row, col);
    inMerge = curCellFormat.isMerged();
    mergeRange = inMerge ? sheet.getRangeAt(row, col) : null;
    
    // A non-blank reference cell in a visible column is returned itself, so calling again from it
    // does not move.
    if (!curCellFormat.isLocked() && !sheet.isColumnHidden(col)) {
      return new CellLocation(row, col);
    }
    
    return findNextInRange(row, col);
  }
  
  /**
   * Gets the next non-blank cell within the bounds of the content.
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @return next cell location
   */
  private CellLocation findNextInRange(int row, int col) {
    // A reference outside the bounds laps the whole bounds from the top-left.
    if (!isInBounds(row, col)) {
      curRow = startRow; curCol = startCol;
      stopRow = endRow; stopCol = endCol;
    } else {
      // Scanning starts one column right of the reference. The stop cell is the one just before
      // the reference in row-major order, so one lap visits every cell once. For example, from (5,
      // 3) the lap stops at (5, 2).
      curRow = row; curCol = col + 1;
      
      if (row == startRow && col == startCol) {
        stopRow = endRow;
        stopCol = endCol;
      } else if (col == startCol) {
        stopRow = row - 1;
        stopCol = endCol;
      } else {
        stopRow = row;
        stopCol = col - 1;
      }
    }
    
    CellFormat nextCellFormat = null;
    boolean wrapped = false;
    while (true) {
      stepCursor(curRow, curCol); // may change curRow, curCol
      
      if (!sheet.isRowHidden(curRow)) {
        // A column past 255 is returned as it stands, outside the sheet.
        if (curCol > CellRange.MAX_COLUMN) {
          return new CellLocation(curRow, curCol); // out of bounds
        }
      
        nextCellFormat = sheet.getCellFormatAt(curRow, curCol);
        if (!nextCellFormat.isLocked() && !sheet.isColumnHidden(curCol)) {
          // A merged cell reports its range's top-left cell. Cells of the range returned last are
          // skipped.
          if (nextCellFormat.isMerged()) {
            if (inMerge && mergeRange.contains(curRow, curCol)) {
              curCol++;
              continue;
            }
            inMerge = true;
            mergeRange = sheet.getRangeAt(curRow, curCol);
            return new CellLocation(mergeRange.getFirstRow(), mergeRange.getFirstColumn());
          } else {
            inMerge = false;
            mergeRange = null;
            return new CellLocation(curRow, curCol);
          }
        } else {
          if (curRow == stopRow && curCol == stopCol) {
            // A whole lap found nothing.
            return null;
          } else {
            // At endCol, the scan falls through to the start of the next row.
            if (curCol == endCol) {
              
            } else {
              curCol += 1;
              continue;  // for next column
            }
          }
        }
      }
      
      // After the last row, the scan wraps to the first row. A second wrap ends a lap whose stop
      // cell lies in a hidden row: nothing was found.
      if (curRow == endRow) {
        if (wrapped) {
          return null;
        }
        wrapped = true;
        curRow = startRow;
        curCol = startCol;
      } else {
        curRow++;
        curCol = startCol;
      }
    }
  }
  
  /**
   * Maps a reference cell lying outside the bounds to a scan start and a stop cell. The tests use
   * startRow - 1 and startCol - 1, so the row and column just before the bounds count as inside.
   * Returns false when it does not reposition; the caller then sets the start itself.
   */
  private boolean stepCursor(int row, int col) {
    boolean stepping = true;
    if (row < startRow - 1 && col < startCol - 1) {   // top-left corner
      curRow = endRow; curCol = endCol;
      stopRow = endRow; stopCol = endCol - 1;
      
    } else if (row < startRow - 1 && col > endCol) {  // top-right corner
      curRow = endRow; curCol = startCol;
      stopRow = endRow - 1; stopCol = endCol;
      
    } else if (row >= endRow && col < startCol - 1) { // bottom-left corner
      curRow = startRow; curCol = endCol;
      stopRow = startRow; stopCol = endCol - 1;
      
    } else if (row >= endRow && col > endCol) {       // bottom-right corner
      curRow = startRow; curCol = startCol;
      stopRow = endRow; stopCol = endCol;
      
    } else if (row >= startRow - 1 && row < endRow && col < startCol - 1) {  // left side
      curRow = row + 1; curCol = endCol;
      stopRow = row + 1; stopCol = endCol - 1;
      
    } else if (row >= startRow - 1 && row < endRow && col > endCol) {        // right side
      curRow = row + 1; curCol = startCol;
      stopRow = row; stopCol = endCol;
    } else {
      stepping = false;
    }
    return stepping;
  }
  
  /**
   * Row-major forward search. Unlike findNextInRange, it maps an outside reference with stepCursor
   * and returns the reference cell itself when a lap finds nothing.
   */
  private CellLocation findNextWrapped(int row, int col) {
    if (!stepCursor(row, col)) {
      curRow = row; curCol = col + 1;
      
      if (row == startRow && col == startCol) {
        stopRow = endRow;
        stopCol = endCol;
      } else if (col == startCol) {
        stopRow = row - 1;
        stopCol = endCol;
      } else {
        stopRow = row;
        stopCol = col - 1;
      }
    }
    
    CellFormat nextCellFormat = null;
    boolean wrapped = false;
    while (true) {
      stepCursor(curRow, curCol); // may change curRow, curCol
      if (!sheet.isRowHidden(curRow)) {
        nextCellFormat = sheet.getCellFormatAt(curRow, curCol);
        // Columns past 255 count as non-blank when the default format is not blank.
        if ((nextCellFormat.isLocked() || sheet.isColumnHidden(curCol))
            && !(curCol > CellRange.MAX_COLUMN && !sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked())) {
          if (curRow == stopRow && curCol == stopCol) {
            return new CellLocation(row, col);
          } else {
            if (curCol == endCol) {

            } else {
              curCol += 1;
              continue;  // for next column
            }
          }
        } else {
          if (nextCellFormat.isMerged()) {
            if (inMerge && mergeRange.contains(curRow, curCol)) {
              curCol++;
              continue;
            }
            inMerge = true;
            mergeRange = sheet.getRangeAt(curRow, curCol);
            return new CellLocation(mergeRange.getFirstRow(), mergeRange.getFirstColumn());
          } else {
            inMerge = false;
            mergeRange = null;
            return new CellLocation(curRow, curCol);
          }
        }
      }
      
      // reset cursor; a second wrap ends a lap that never met its stop cell (one in a hidden row
      // or off the scanned cells), so nothing was found
      if (curRow >= endRow) {
        if (wrapped) {
          return new CellLocation(row, col);
        }
        wrapped = true;
        curRow = startRow;
        curCol = startCol;
      } else {
        curRow++;
        curCol = startCol;
      }
    }
  }
  
  /**
   * The backward counterpart of stepCursor. The far-side thresholds are endRow + 1 and endCol + 1.
   */
  private boolean stepBackward(int row, int col) {
    boolean stepping = true;
    if (row <= startRow && col < startCol) {        // top-left corner
      curRow = endRow; curCol = endCol;
      stopRow = startRow; stopCol = startCol;
      
    } else if (row <= startRow && col > endCol + 1) {   // top-right corner
      curRow = endRow; curCol = startCol;
      stopRow = endRow; stopCol = startCol - 1;
      
    } else if (row > endRow + 1 && col < startCol) {    // bottom-left corner
      curRow = startRow; curCol = endCol;
      stopRow = startRow + 1; stopCol = startCol;
      
    } else if (row > endRow + 1 && col > endCol + 1) {  // bottom-right corner
      curRow = startRow; curCol = startCol;
      stopRow = startRow; stopCol = startCol + 1;
      
    } else if (row > startRow && row <= endRow + 1 && col < startCol) {  // left side
      curRow = row - 1; curCol = endCol;
      stopRow = row; stopCol = startCol;
      
    } else if (row > startRow && row <= endRow + 1 && col > endCol + 1) {     // right side
      curRow = row - 1; curCol = startCol;
      stopRow = row - 1; stopCol = startCol - 1;
    } else {
      stepping = false;
    }
    return stepping;
  }
  
  /**
   * Gets the previous non-blank cell.
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @return previous cell location
   */
  private CellLocation findPrevCell(int row, int col) {
    CellFormat reverseCellFormat = null;
    if (!stepBackward(row, col)) {
      curRow = row; curCol = col - 1;
      
      if (row == endRow && col == endCol) {
        stopRow = startRow;
        stopCol = startCol;
      } else if (col == endCol) {
        stopRow = row + 1;
        stopCol = startCol;
      } else {
        stopRow = row;
        stopCol = col + 1;
      }
    }
    
    boolean wrapped = false;
    while (true) {
      stepBackward(curRow, curCol); // may change curRow, curCol
      
      if (!sheet.isRowHidden(curRow)) {
        reverseCellFormat = sheet.getCellFormatAt(curRow, curCol);
        if (reverseCellFormat.isLocked() || sheet.isColumnHidden(curCol)) {
          if (curRow == stopRow && curCol == stopCol) {
            return new CellLocation(row, col);
          } else {
            if (curCol == startCol) {
              
            } else {
              curCol -= 1;
              continue;  // for next column
            }
          }
        } else {
          if (reverseCellFormat.isMerged()) {
            if (inMerge && mergeRange.contains(curRow, curCol)) {
              curCol--;
              continue;
            }
            inMerge = true;
            mergeRange = sheet.getRangeAt(curRow, curCol);
            return new CellLocation(mergeRange.getFirstRow(), mergeRange.getFirstColumn());
          } else {
            inMerge = false;
            mergeRange = null;
            return new CellLocation(curRow, curCol);
          }
        }
      }
      
      // reset cursor; a second wrap ends a lap that never met its stop cell (one in a hidden row
      // or off the scanned cells), so nothing was found
      if (curRow <= startRow) {
        if (wrapped) {
          return new CellLocation(row, col);
        }
        wrapped = true;
        curRow = endRow;
        curCol = endCol;
      } else {
        curRow--;
        curCol = endCol;
      }
    }
  }
  
  /**
   * Repositions for the column-major backward scan used by findPrevCellAlt.
   */
  private boolean stepBackwardCol(int row, int col) {
    boolean stepping = true;
    if (row < startRow && col <= startCol) {        // top-left corner
      curRow = endRow; curCol = endCol;
      stopRow = startRow; stopCol = startCol;
      
    } else if (row <= startRow && col > endCol + 1) {   // top-right corner
      curRow = endRow; curCol = startCol;
      stopRow = startRow; stopCol = startCol + 1;
      
    } else if (row > endRow + 1 && col <= startCol) {    // bottom-left corner
      curRow = startRow; curCol = endCol;
      stopRow = startRow + 1; stopCol = endCol;
      
    } else if (row > endRow + 1 && col > endCol + 1) {  // bottom-right corner
      curRow = startRow; curCol = startCol;
      stopRow = startRow + 1; stopCol = startCol;
      
    } else if (row < startRow && col > startCol && col <= endCol + 1) {  // top side
      curRow = endRow; curCol = col - 1;
      stopRow = startRow; stopCol = col;
      
    } else if (row > endRow + 1 && col > startCol && col <= endCol + 1) {     // bottom side
      curRow = startRow; curCol = col - 1;
      stopRow = startRow - 1; stopCol = col - 1;
    } else {
      stepping = false;
    }
    return stepping;
  }
  
  /**
   * Scans bottom to top within a column, then moves left. After startCol it wraps to endCol. The
   * reference is returned when nothing is found.
   */
  private CellLocation findPrevCellAlt(int row, int col) {
    CellFormat reverseCellFormat = null;
    if (!stepBackwardCol(row, col)) {
      curRow = row - 1; curCol = col;
      
      if (row == endRow && col == endCol) {
        stopRow = startRow;
        stopCol = startCol;
      } else if (row == endRow) {
        stopRow = startRow;
        stopCol = col + 1;
      } else {
        stopRow = row + 1;
        stopCol = col;
      }
    }
    
    boolean wrapped = false;
    while (true) {
      stepBackwardCol(curRow, curCol); // may change curRow, curCol
      
      if (!sheet.isRowHidden(curRow)) {
        reverseCellFormat = sheet.getCellFormatAt(curRow, curCol);
        if (reverseCellFormat.isLocked() || sheet.isColumnHidden(curCol)) {
          if (curRow == stopRow && curCol == stopCol) {
            return new CellLocation(row, col);
          } else {
            if (curRow == startRow) {
              
            } else {
              curRow--;
              continue;  // for next row
            }
          }
        } else {
          if (reverseCellFormat.isMerged()) {
            if (inMerge && mergeRange.contains(curRow, curCol)) {
              curRow--;
              continue;
            }
            inMerge = true;
            mergeRange = sheet.getRangeAt(curRow, curCol);
            return new CellLocation(mergeRange.getFirstRow(), mergeRange.getFirstColumn());
          } else {
            inMerge = false;
            mergeRange = null;
            return new CellLocation(curRow, curCol);
          }
        }
      } else if (curRow > startRow) {
        // A hidden row is passed over like a blank cell, so the rest of the column is still read.
        curRow--;
        continue;
      }
      
      // reset cursor; a second wrap ends a lap that never met its stop cell (one in a hidden row
      // or off the scanned cells), so nothing was found
      if (curCol <= startCol) {
        if (wrapped) {
          return new CellLocation(row, col);
        }
        wrapped = true;
        curRow = endRow;
        curCol = endCol;
      } else {
        curCol--;
        curRow = endRow;
      }
    }
  }
  
  /**
   * Repositions for the column-major forward scan used by findNextCellAlt.
   */
  private boolean stepForwardCol(int row, int col) {
    boolean stepping = true;
    if (row < startRow - 1 && col < startCol - 1) {         // top-left corner
      curRow = endRow;    curCol = endCol;
      stopRow = endRow - 1;   stopCol = endCol;
    } else if (row < startRow - 1 && col >= endCol) { // top-right corner
      curRow = endRow;    curCol = startCol;
      stopRow = endRow - 1; stopCol = startCol;
    } else if (row > endRow && col < startCol - 1) {  // bottom-left corner
      curRow = startRow;  curCol = endCol;
      stopRow = endRow; stopCol = endCol - 1;
    } else if (row > endRow && col > endCol - 1) {    // bottom-right corner
      curRow = startRow;  curCol = startCol;
      stopRow = endRow;   stopCol = endCol;
    } else if (row < startRow - 1 && col >= startCol - 1 && col < endCol) {    // top side
      curRow = endRow;  curCol = col + 1;
      stopRow = endRow - 1; stopCol = col + 1;
    } else if (row > endRow && col >= startCol - 1 && col < endCol) { // bottom side
      curRow = startRow;  curCol = col + 1;
      stopRow = endRow; stopCol = col;
    } else {
      stepping = false;
    }
    return stepping;
  }
  
  /**
   * Scans top to bottom within a column, then moves right. After endCol it wraps to startCol. The
   * reference is returned when nothing is found.
   */
  private CellLocation findNextCellAlt(int row, int col) {
    CellFormat nextCellFormat = null;
    if (!stepForwardCol(row, col)) {  // first step!
      curRow = row + 1; curCol = col;
      
      if (row == startRow && col == startCol) {
        stopRow = endRow;
        stopCol = endCol;
      } else if (row == startRow) {
        stopRow = endRow;
        stopCol = col - 1;
      } else {
        stopRow = row - 1;
        stopCol = col;
      }
    }
    
    boolean wrapped = false;
    while (true) {
      stepForwardCol(curRow, curCol); // may change curRow, curCol
      
      if (!sheet.isRowHidden(curRow)) {
        nextCellFormat = sheet.getCellFormatAt(curRow, curCol);
        
        if (nextCellFormat.isLocked() || sheet.isColumnHidden(curCol)) {
          if (curRow == stopRow && curCol == stopCol) {
            return new CellLocation(row, col);
          } else {
            if (curRow == endRow) {
              
            } else {
              curRow++;
              continue;  // for next row
            }
          }
        } else {
          if (nextCellFormat.isMerged()) {
            if (inMerge && mergeRange.contains(curRow, curCol)) {
              curRow++;
              continue;
            }
            inMerge = true;
            mergeRange = sheet.getRangeAt(curRow, curCol);
            return new CellLocation(mergeRange.getFirstRow(), mergeRange.getFirstColumn());
          } else {
            inMerge = false;
            mergeRange = null;
            return new CellLocation(curRow, curCol);
          }
        }
      } else if (curRow < endRow) {
        // A hidden row is passed over like a blank cell, so the rest of the column is still read.
        curRow++;
        continue;
      }
      
      // reset cursor; a second wrap ends a lap that never met its stop cell (one in a hidden row
      // or off the scanned cells), so nothing was found
      if (curCol >= endCol) {
        if (wrapped) {
          return new CellLocation(row, col);
        }
        wrapped = true;
        curRow = startRow;
        curCol = startCol;
      } else {
        curCol++;
        curRow = startRow;
      }
    }
  }
  
  /**
   * Gets the next non-blank cell compounded with the current selection.
   * @param isRow - indicates the direction
   * @param isForward - indicates if forward or backward
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @return next cell location
   */
  public CellLocation getNextSelectionCell(boolean isRow, boolean isForward,
                                           int row, int col) {
    refreshBounds();
    inMerge = sheet.getCellFormatAt(row, col).isMerged();
    mergeRange = inMerge ? sheet.getRangeAt(row, col) : null;
    
    // When the bounds reach the last sheet row, the search runs along a single row instead of
    // lapping the whole bounds.
    if (allRows) {
      return getNextCellInRange(isRow, isForward, row, col);
    } else {
      if (isRow && isForward)
        return findNextWrapped(row, col);
      else if (isRow && !isForward)
        return findPrevCell(row, col);
      else if (!isRow && isForward)
        return findNextCellAlt(row, col);
      else
        return findPrevCellAlt(row, col);
    }
  }
  
  /**
   * The resulting row is the reference row or startRow. Column-direction moves also search only
   * along startRow.
   */
  private CellLocation getNextCellInRange(boolean isRow, boolean isForward, int row, int col) {
    if (isRow && isForward) {
      if (col == endCol) {
        // wrap down a row
        return new CellLocation(startRow, findEdgeRow(true, startRow, startCol));
      }
      return new CellLocation(row, findEdgeRow(true, row, col + 1));
    } else if (isRow && !isForward) {
      if (col == startCol) {
        return new CellLocation(startRow, findEdgeRow(false, startRow, endCol));
      }
      return new CellLocation(row, findEdgeRow(false, row, col - 1));
    } else if (!isRow && isForward) {
      if (col == endCol) {
        return new CellLocation(startRow, findEdgeRow(true, startRow, startCol));
      }
      return new CellLocation(startRow, findEdgeRow(true, startRow, col + 1));
    } else {  // !isRow && !isForward
      if (col == startCol) {
        return new CellLocation(startRow, findEdgeRow(false, startRow, endCol));
      }
      return new CellLocation(startRow, findEdgeRow(false, startRow, col - 1));
    }
  }
  
  /**
   * Returns a column index in the given row. The scan wraps from endCol to startCol and ends at
   * limit, the column just before the start. The limit column is returned without its format being
   * read. For example, with startCol 0, endCol 10 and col 4, it reads 4..10 and then 0..2, and
   * returns 3 if all of those are blank. A limit the scan never meets (one outside startCol..endCol,
   * or the column a wrap lands on) is returned at the second wrap.
   */
  private int findEdgeRow(boolean isForward, int row, int col) {
    // from left to right or the other way around
    CellFormat cellFormat = null;
    
    if (isForward) {  // left to right
      int i = col;
      int limit = (col == startCol) ? endCol : col - 1;
      boolean wrapped = false;
      
      while (i != limit) {
        if (i > endCol) {
          if (wrapped) {
            return limit;
          }
          wrapped = true;
          i = startCol;
        }
        
        cellFormat = sheet.getCellFormatAt(row, i);
        // A column past 255 counts as non-blank when the default format is not blank.
        if (cellFormat.isLocked() && !(i > CellRange.MAX_COLUMN && !sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked())) {
          i++;
          continue;  // for next column
        }
        
        if (cellFormat.isMerged()) {
          if (inMerge && mergeRange.contains(row, i)) {
            i++;
            continue;
          }
          inMerge = true;
          mergeRange = sheet.getRangeAt(row, i);
          return mergeRange.getFirstColumn();
        } else {
          inMerge = false;
          mergeRange = null;
          return i;
        }
      }
      
      return i;
    } else {  // right to left
      int i = col;
      // This is the mirror of the forward case. The limit is the column just after the start, or
      // startCol when the scan starts at endCol.
      int limit = (col == endCol) ? startCol : col + 1;
      boolean wrapped = false;
      
      while (i != limit) {
        if (i < startCol) {
          if (wrapped) {
            return limit;
          }
          wrapped = true;
          i = endCol;
        }
        cellFormat = sheet.getCellFormatAt(row, i);
        if (cellFormat.isLocked() && !(i > CellRange.MAX_COLUMN && !sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked())) {
          i--;
          continue;
        }
        
        if (cellFormat.isMerged()) {
          if (inMerge && mergeRange.contains(row, i)) {
            i--;
            continue;
          }
          inMerge = true;
          mergeRange = sheet.getRangeAt(row, i);
          return mergeRange.getFirstColumn();
        } else {
          inMerge = false;
          mergeRange = null;
          return i;
        }
      }
      
      return i;
    }
  }
  
  /**
   * Gets the first non-blank cell.
   * @return first cell location or (0, 0) if this does not exist
   */
  public CellLocation getFirstCell() {
    // Scans row-major from the top-left. A merged cell reports its range's top-left. Returns (0,
    // 0) when nothing is found.
    refreshBounds();
    
    for (int i = startRow; i <= endRow; i++) {
      for (int j = startCol; j <= endCol; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(i, j);
        if (!cellFormat.isLocked()) {
          if (cellFormat.isMerged()) {
            CellRange range = sheet.getRangeAt(i, j);
            return new CellLocation(range.getFirstRow(), range.getFirstColumn());
          } else {
            return new CellLocation(i, j);
          }
        }
      }
    }
    
    return new CellLocation(0, 0);
  }
  
  /**
   * Gets the last non-blank cell.
   * @return last cell location or (65535, 255) if this does not exist
   */
  public CellLocation getLastCell() {
    // Scans in reverse row-major order. Returns (65535, 255) when nothing is found.
    refreshBounds();
    
    for (int i = endRow; i >= startRow; i--) {
      for (int j = endCol; j >= startCol; j--) {
        CellFormat cellFormat = sheet.getCellFormatAt(i, j);
        if (!cellFormat.isLocked()) {
          if (cellFormat.isMerged()) {
            CellRange range = sheet.getRangeAt(i, j);
            return new CellLocation(range.getFirstRow(), range.getFirstColumn());
          } else {
            return new CellLocation(i, j);
          }
        }
      }
    }
    
    return new CellLocation(CellRange.MAX_ROW, CellRange.MAX_COLUMN);
  }
  
  /**
   * Gets the end of a block of non-blank cells if this exists.
   * The two boolean arguments indicate the direction.
   * @param isRow - indicates the direction
   * @param isForward - indicates if forward or backward
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @return row or column index of the block end
   */
  public int getExtentEdge(boolean isRow, boolean isForward, int row, int col) {
    if (isRow && isForward) {
      return findLowerEdge(row, col);
    } else if (isRow && !isForward) {
      return findUpperEdge(row, col);
    } else if (!isRow && isForward) {
      return findRightEdge(row, col);
    } else {  // !isRow && !isForward
      return findLeftEdge(row, col);
    }
  }
  
  /**
   * Gets the end of a block of non-blank cells if this exists within a sub-range.
   * The two boolean arguments indicate the direction.
   * @param isRow - indicates the direction
   * @param isForward - indicates if forward or backward
   * @param row - row of reference cell
   * @param col - column of reference cell
   * @param range - subrange
   * @return row or column index of the block end
   */
  public int getEdgeInRange(boolean isRow, boolean isForward,
                            int row, int col, CellRange range) {
    if (isRow && isForward) {
      return findLowerRowEdge(row, col, range.getFirstColumn(), range.getLastColumn());
    } else if (isRow && !isForward) {
      return findRowBoundary(row, col, range.getFirstColumn(), range.getLastColumn());
    } else if (!isRow && isForward) {
      // The column edge helpers take the column before the row.
      return findRightColEdge(col, row, range.getFirstRow(), range.getLastRow());
    } else {  // !isRow && !isForward
      return findLeftColEdge(col, row, range.getFirstRow(), range.getLastRow());
    }
  }
  
  /**
   * Maps three flags to the kinds listed on the constants: locked format, sheet.isEmptyCell,
   * and merged format. The order of the tests does not matter because the eight combinations
   * exclude one another.
   */
  private int getCellKind(int row, int col) {
    CellFormat format = sheet.getCellFormatAt(row, col);
    boolean isLocked = format.isLocked();
    boolean isEmpty = sheet.isEmptyCell(row, col);
    boolean isMerged = format.isMerged();

    if (isLocked && isEmpty && isMerged) {
      return LOCKED_EMPTY_MERGED;
    } else if (!isLocked && isEmpty && isMerged) {
      return UNLOCKED_EMPTY_MERGED;
    } else if (!isLocked && !isEmpty && isMerged) {
      return UNLOCKED_FILLED_MERGED;
    } else if (isLocked && !isEmpty && isMerged) {
      return LOCKED_FILLED_MERGED;
    } else if (isLocked && !isEmpty && !isMerged) {
      return LOCKED_FILLED_UNMERGED;
    } else if (isLocked && isEmpty && !isMerged) {
      return LOCKED_EMPTY_UNMERGED;
    } else if (!isLocked && isEmpty && !isMerged) {
      return UNLOCKED_EMPTY_UNMERGED;
    } else {  // !isLocked && !isEmpty && !isMerged
      return UNLOCKED_FILLED_UNMERGED;
    }
  }
  
  private boolean isOpenKind(int kind) {
    return (kind == LOCKED_EMPTY_MERGED || kind == UNLOCKED_EMPTY_MERGED ||
            kind == LOCKED_EMPTY_UNMERGED || kind == UNLOCKED_EMPTY_UNMERGED);
  }
  
  private boolean isClosedKind(int kind) {
    return (kind == LOCKED_FILLED_MERGED || kind == LOCKED_FILLED_UNMERGED);
  }
  
  private boolean isMidKind(int kind) {
    return (kind == UNLOCKED_FILLED_MERGED || kind == UNLOCKED_FILLED_UNMERGED);
  }
  
  /**
   * Edge kinds are exactly the locked kinds (1, 2, 6, 7), whether or not they are empty.
   */
  private boolean isEdgeKind(int kind) {
    return (kind == LOCKED_EMPTY_MERGED || kind == LOCKED_FILLED_MERGED ||
            kind == LOCKED_EMPTY_UNMERGED || kind == LOCKED_FILLED_UNMERGED);
  }
  
  /**
   * Takes the upper edge, but keeps the reference row if any cell between them within
   * startCol..endCol reads as blank.
   */
  private int findRowBoundary(int row, int col, int startCol, int endCol) {
    int rowBoundary = findUpperEdge(row, col);
    for (int i = row - 1; i >= rowBoundary; i--) {
      for (int j = startCol; j <= endCol; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(i, j);
        if (cellFormat.isLocked()){
          return row;
        }
      }
    }
    return rowBoundary;
  }
  
  /**
   * Walks upward, comparing the kinds of adjacent cells in this column. A closed kind ends the
   * block at the starting row. The local startRow holds the argument, and the bounds field is read
   * through this.startRow.
   */
  private int findUpperEdge(int row, int col) {
    refreshBounds();
    
    int startRow = row;
    
    // The first comparison is between row - 1 and row - 2.
    int startKind = getCellKind(row - 1, col);
    curRow = row - 2;     // start at row before target we want
    curCol = col;
    int curKind = startKind;
    int nextKind = -1;
    
    while (true) {
      // Past row 0 or the row just above the bounds, the result is 0, unless the cell in row 0 is
      // an edge kind, in which case it is the starting row.
      if (curRow < 0 || curRow < this.startRow - 1) {
        if (!isEdgeKind(getCellKind(0, col))) {
          return 0;
        } else {
          return startRow;
        }
      }
      
      nextKind = getCellKind(curRow, curCol);
      
      if (isClosedKind(curKind) || isClosedKind(nextKind)) {
        return startRow;
      }
      
      if (isOpenKind(curKind) && isOpenKind(nextKind)) {
        curKind = nextKind;
        curRow--;
        continue;
      }
      
      if (isMidKind(curKind) && isOpenKind(nextKind)) {
        return curRow + 1;
      }
      
      if (isMidKind(curKind) && isMidKind(nextKind)) {
        // An UNLOCKED_EMPTY_UNMERGED cell two rows down ends the block just below it.
        if (getCellKind(curRow + 2, curCol) == UNLOCKED_EMPTY_UNMERGED) {
          return curRow + 1;
        }
        if (nextKind == UNLOCKED_FILLED_MERGED) {  // curKind and nextKind are mid
          // A merged cell whose range starts in another column jumps above the range's first row
          // and keeps walking. Otherwise that first row is the edge.
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstColumn() != curCol) {
            curKind = nextKind;
            curRow = nextRange.getFirstRow() - 1;
            continue;
          }
          return nextRange.getFirstRow();
        }
        curKind = nextKind;
        curRow = curRow - 1;
        continue;
      }
      
      if (isOpenKind(curKind) && isMidKind(nextKind)) {
        if (nextKind == UNLOCKED_FILLED_MERGED) {
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstColumn() != curCol) {
            curKind = nextKind;
            curRow = nextRange.getFirstRow() - 1;
            continue;
          }
          return nextRange.getFirstRow();
        } else {  // nextKind == UNLOCKED_FILLED_UNMERGED
          return curRow;
        }
      }
    }
  }
  
  /**
   * Takes the lower edge, but keeps the reference row if any cell between them within
   * startCol..endCol reads as blank.
   */
  private int findLowerRowEdge(int row, int col, int startCol, int endCol) {
    int rowBoundary = findLowerEdge(row, col);
    for (int i = row + 1; i <= rowBoundary; i++) {
      for (int j = startCol; j <= endCol; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(i, j);
        if (cellFormat.isLocked()){
          return row;
        }
      }
    }
    return rowBoundary;
  }
  
  /**
   * Mirror of findUpperEdge, walking downward. The limit is the smaller of 65535 and endRow, and
   * merged ranges jump past their last row.
   */
  private int findLowerEdge(int row, int col) {
    refreshBounds();
    
    int startRow = row;
    
    int startKind = getCellKind(row + 1, col);
    curRow = row + 2;     // start at row after target we want
    curCol = col;
    int curKind = startKind;
    int nextKind = -1;
    
    while (true) {
      if (curRow > CellRange.MAX_ROW || curRow > endRow) {
        if (!isEdgeKind(getCellKind(CellRange.MAX_ROW, col))) {
          return CellRange.MAX_ROW;
        } else {
          return startRow;
        }
      }
      
      nextKind = getCellKind(curRow, curCol);
      
      if (isClosedKind(curKind) || isClosedKind(nextKind)) {
        return startRow;
      }
      
      if (isOpenKind(curKind) && isOpenKind(nextKind)) {
        curKind = nextKind;
        curRow++;
        continue;
      }
      
      if (isMidKind(curKind) && isOpenKind(nextKind)) {
        return curRow - 1;
      }
      
      if (isMidKind(curKind) && isMidKind(nextKind)) {
        if (getCellKind(curRow - 2, curCol) == UNLOCKED_EMPTY_UNMERGED) {
          return curRow - 1;
        }
        if (nextKind == UNLOCKED_FILLED_MERGED) {  // curKind and nextKind are mid
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstColumn() != curCol) {
            curKind = nextKind;
            curRow = nextRange.getLastRow() + 1;
            continue;
          }
          return nextRange.getLastRow();
        }
        curKind = nextKind;
        curRow = curRow + 1;
        continue;
      }
      
      if (isOpenKind(curKind) && isMidKind(nextKind)) {
        if (nextKind == UNLOCKED_FILLED_MERGED) {
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstColumn() != curCol) {
            curKind = nextKind;
            curRow = nextRange.getLastRow() + 1;
            continue;
          }
          return nextRange.getLastRow();
        } else {  // nextKind == UNLOCKED_FILLED_UNMERGED
          return curRow;
        }
      }
    }
  }
  
  /**
   * Takes the left edge, but keeps the reference column if any cell between them within
   * startRow..endRow reads as blank.
   */
  private int findLeftColEdge(int col, int row, int startRow, int endRow) {
    int colBoundary = findLeftEdge(row, col);
    for (int i = col - 1; i >= colBoundary; i--) {
      for (int j = startRow; j <= endRow; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(j, i);
        if (cellFormat.isLocked()){
          return col;
        }
      }
    }
    return colBoundary;
  }
  
  /**
   * Mirror of findUpperEdge along the row, walking left. Merged ranges are tested on their first
   * row rather than their first column.
   */
  private int findLeftEdge(int row, int col) {
    refreshBounds();
    
    int startCol = col;
    
    int startKind = getCellKind(row, col - 1);
    curRow = row;
    curCol = col - 2;     // start at col to left of target we want
    int curKind = startKind;
    int nextKind = -1;
    
    while (true) {
      if (curCol < 0 || curCol < this.startCol - 1) {
        if (!isEdgeKind(getCellKind(row, 0))) {
          return 0;
        } else {
          return startCol;
        }
      }
      
      nextKind = getCellKind(curRow, curCol);
      
      if (isClosedKind(curKind) || isClosedKind(nextKind)) {
        return startCol;
      }
      
      if (isOpenKind(curKind) && isOpenKind(nextKind)) {
        curKind = nextKind;
        curCol--;
        continue;
      }
      
      if (isMidKind(curKind) && isOpenKind(nextKind)) {
        return curCol + 1;
      }
      
      if (isMidKind(curKind) && isMidKind(nextKind)) {
        if (getCellKind(curRow, curCol + 2) == UNLOCKED_EMPTY_UNMERGED) {
          return curCol + 1;
        }
        if (nextKind == UNLOCKED_FILLED_MERGED) {  // curKind and nextKind are mid
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstRow() != curRow) {
            curKind = nextKind;
            curCol = nextRange.getFirstColumn() - 1;
            continue;
          }
          return nextRange.getFirstColumn();
        }
        curKind = nextKind;
        curCol = curCol - 1;
        continue;
      }
      
      if (isOpenKind(curKind) && isMidKind(nextKind)) {
        if (nextKind == UNLOCKED_FILLED_MERGED) {
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstRow() != curRow) {
            curKind = nextKind;
            curCol = nextRange.getFirstColumn() - 1;
            continue;
          }
          return nextRange.getFirstColumn();
        } else {  // nextKind == UNLOCKED_FILLED_UNMERGED
          return curCol;
        }
      }
    }
  }
  
  /**
   * Takes the right edge, but keeps the reference column if any cell between them within
   * startRow..endRow reads as blank.
   */
  private int findRightColEdge(int col, int row, int startRow, int endRow) {
    int colBoundary = findRightEdge(row, col);
    for (int i = col + 1; i <= colBoundary; i++) {
      for (int j = startRow; j <= endRow; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(j, i);
        if (cellFormat.isLocked()){
          return col;
        }
      }
    }
    return colBoundary;
  }
  
  /**
   * Mirror of findLeftEdge walking right. The limit is the smaller of 255 and endCol, and merged
   * ranges jump past their last column.
   */
  private int findRightEdge(int row, int col) {
    refreshBounds();
    
    int startCol = col;
    
    int startKind = getCellKind(row, col + 1);
    curRow = row;
    curCol = col + 2;     // start at col to right of target we want
    int curKind = startKind;
    int nextKind = -1;
    
    while (true) {
      if (curCol > CellRange.MAX_COLUMN || curCol > endCol) {
        if (!isEdgeKind(getCellKind(row, CellRange.MAX_COLUMN))) {
          return CellRange.MAX_COLUMN;
        } else {
          return startCol;
        }
      }
      
      nextKind = getCellKind(curRow, curCol);
      
      if (isClosedKind(curKind) || isClosedKind(nextKind)) {
        return startCol;
      }
      
      if (isOpenKind(curKind) && isOpenKind(nextKind)) {
        curKind = nextKind;
        curCol++;
        continue;
      }
      
      if (isMidKind(curKind) && isOpenKind(nextKind)) {
        return curCol - 1;
      }
      
      if (isMidKind(curKind) && isMidKind(nextKind)) {
        if (getCellKind(curRow, curCol - 2) == UNLOCKED_EMPTY_UNMERGED) {
          return curCol - 1;
        }
        if (nextKind == UNLOCKED_FILLED_MERGED) {  // curKind and nextKind are mid
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstRow() != curRow) {
            curKind = nextKind;
            curCol = nextRange.getLastColumn() + 1;
            continue;
          }
          return nextRange.getLastColumn();
        }
        curKind = nextKind;
        curCol = curCol + 1;
        continue;
      }
      
      if (isOpenKind(curKind) && isMidKind(nextKind)) {
        if (nextKind == UNLOCKED_FILLED_MERGED) {
          CellRange nextRange = sheet.getRangeAt(curRow, curCol);
          if (nextRange.getFirstRow() != curRow) {
            curKind = nextKind;
            curCol = nextRange.getLastColumn() + 1;
            continue;
          }
          return nextRange.getLastColumn();
        } else {  // nextKind == UNLOCKED_FILLED_UNMERGED
          return curCol;
        }
      }
    }
  }
  
  /**
   * A null range gives false. Otherwise the result is true as soon as any format it checks reads
   * as blank.
   */
  public boolean hasContent(CellRange range) {
    refreshBounds();
    
    if (range == null) {
      return false;
    }
    
    if (range.isWholeRows()) {
      // For whole-row ranges, a blank default format with bounds that are not the whole sheet
      // answers at once.
      if (sheet.getFormatByIndex(sheet.getDefaultFormatIndex()).isLocked() &&
          (startRow != 0 || endRow != CellRange.MAX_ROW || startCol != 0 || endCol != CellRange.MAX_COLUMN)) {
        return true;
      }
      
      for (int j = startCol; j <= endCol; j++) {
        if(sheet.getColumnFormat(j).isLocked()) {
          return true;
        }
      }
      
      IndexRange rowRange = null;
      for (int i = startRow; i <= endRow; i++) {
        if(sheet.getRowFormatAt(i).isLocked()) {
          rowRange = sheet.getColumnRange(i);
          // Rows without a column range have no cells to check.
          if(rowRange == null || rowRange.getLength() <= 0) {
            continue;
          }

          for (int j = rowRange.getStart(); j <= rowRange.getEnd(); j++) {
            CellFormat cellFormat = sheet.getCellFormatAt(i, j);
            if (cellFormat.isLocked()){
              return true;
            }
          }
        }
      }
    } else {
      for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
        for (int j = range.getFirstColumn(); j <= range.getLastColumn(); j++) {
          CellFormat cellFormat = sheet.getCellFormatAt(i, j);
          if (cellFormat.isLocked()){
            return true;
          }
        }
      }
    }
    return false;
  }
  
  public CellRange getMergeArea(int row, int col) {
    return sheet.getRangeAt(row, col);
  }
  
  public boolean hasContentInColumn(int col) {
    refreshBounds();
    CellFormat colFormat = sheet.getColumnFormat(col);
    if (!colFormat.isLocked()) {
      for (int i = startRow; i <= endRow; i++) {
        IndexRange r = sheet.getColumnRange(i);
        if (r != null && r.contains(col, col)) {
          CellFormat cellFormat = sheet.getCellFormatAt(i, col);
          if (cellFormat.isLocked()) {
            return true;
          }
        }
      }
    } else {
      // With a blank column format, this answers at once unless the bounds span every row. Only in
      // that case does the 65536-row scan run.
      if (startRow != 0 || endRow != CellRange.MAX_ROW) {
        return true;
      }
      for (int i = 0; i <= CellRange.MAX_ROW; i++) {
        CellFormat cellFormat = sheet.getCellFormatAt(i, col);
        if (cellFormat.isLocked()) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean hasContentInRow(int row) {
    refreshBounds();
    
    IndexRange r = sheet.getColumnRange(row);
    CellFormat rowFormat = sheet.getRowFormatAt(row);
    if (!rowFormat.isLocked()) {
      // With a non-blank row format and no row range, the result is false.
      if (r != null) {
        for (int j = r.getStart(); j <= r.getEnd(); j++) {
          CellFormat cellFormat = sheet.getCellFormatAt(row, j);
          if (cellFormat.isLocked()) {
            return true;
          }
        }
      }
    } else {
      for (int j = 0; j <= CellRange.MAX_COLUMN; j++) {
        CellFormat cellFormat = sheet.getCellFormatAt(row, j);
        if (cellFormat.isLocked()) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Reads rows above, skipping hidden ones. The first row above startRow jumps to row 0, so the
   * rows in between are not read. For example, with startRow 5 and row 8, it reads rows 7, 6, 5
   * and then 0. Columns left of col follow the same rule with startCol.
   */
  public boolean isAboveClear(int row, int col) {
    refreshBounds();
    CellFormat cellFormat;
    int i = row;
    int j = col;
    while (--i >= 0) {
      if (sheet.isRowHidden(i)) {
        continue;
      }
      if (i < startRow) {
        i = 0;
      }
      while (--j >= 0) {
        if (j < startCol) {
          j = 0;
        }
        cellFormat = sheet.getCellFormatAt(i, j);
        if (cellFormat.isLocked()) {
          return false;
        }
      }
      j = col;
    }
    return true;
  }
  
  public boolean isBelowClear(int row, int col) {
    refreshBounds();
    CellFormat cellFormat;
    int i = row;
    int j = col;
    // The post-increment means rows row + 1 through endRow are read, and columns col + 1 through
    // endCol. For example, from row 3 with endRow 6, it reads rows 4, 5 and 6.
    while (i++ <= endRow - 1) {
      if (sheet.isRowHidden(i)) {
        continue;
      }
      while (j++ <= endCol - 1) {
        cellFormat = sheet.getCellFormatAt(i, j);
        if (cellFormat.isLocked()) {
          return false;
        }
      }
      j = col;
    }
    return true;
  }
  
  /**
   * Reads columns left of col over firstRow..lastRow, skipping hidden columns. The first column
   * left of startCol jumps to column 0.
   */
  public boolean isColumnRangeClear(int col, int firstRow, int lastRow) {
    refreshBounds();
    CellFormat cellFormat;
    int i;
    int j = col;
    while (--j >= 0) {
      if (sheet.isColumnHidden(j)) {
        continue;
      }
      if (j < startCol) {
        j = 0;
      }
      for (i = firstRow; i <= lastRow; i++) {
        cellFormat = sheet.getCellFormatAt(i, j);
        if (cellFormat.isLocked()) {
          return false;
        }
      }
    }
    return true;
  }
}
