/*
 * Applies a batch of pending format changes to ranges of one sheet. The setters record each change
 * as a has-flag plus a value. applyStyle copies every flagged change onto a cloned CellFormat; the
 * clone is passed to addCellFormat on the workbook's cell format table, and the returned index is
 * written back to the cell, row or column, in most places only when it differs from the old one.
 * applyRange picks one of five paths from the shape of the range, and each path formats column
 * entries, row entries or cells in a fixed order, then, when borders were set, resets the facing
 * border of the cells just outside the range. The setters must run before any apply call; the
 * recorded changes stay active across later calls, and clearPending resets only the merged change.
 * Private helpers also rewrite number format patterns, and two static helpers move a font size to
 * the neighbouring entry of SizeSteps.STEPS.
 */
package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.FormatSettings;
import com.tf.cvcalc.base.format.FormatHandler;
import com.tf.cvcalc.base.format.FormatListener;
import com.tf.cvcalc.base.format.FormatSource;
import com.tf.cvcalc.base.format.FormatTarget;
import com.tf.cvcalc.base.format.NumberFormatList;
import com.tf.cvcalc.base.format.NumberFormatUtil;
import com.tf.cvcalc.base.format.StyleProvider;
import com.tf.cvcalc.base.format.PageFormat;
import com.tf.cvcalc.base.format.dlg.SizeSteps;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.base.util.CellValueData;
import com.tf.cvcalc.base.util.ValueProvider;
import com.tf.cvcalc.doc.CellEntry;
import com.tf.cvcalc.doc.CellFormatProvider;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnFormatTable;
import com.tf.cvcalc.doc.OutlineCell;
import com.tf.cvcalc.doc.SelectionRegion;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetCells;
import com.tf.cvcalc.doc.Workbook;
import com.tf.xcom.pattern.PatternProvider;

import java.util.ArrayList;

/**
 * Every pending change is a pair of a has-flag and a value, and a value is copied only when its
 * flag is set. One instance can format any number of ranges of its sheet with the same changes.
 */
public class RangeFormatUpdater
  implements ValueProvider, FormatSource, PatternProvider, FormatListener,
             FormatHandler, CellFormatProvider, StyleProvider,
             FormatTarget
{
  /**
   * The sheet whose cells, rows, columns and default format are read and rewritten; it is set only
   * by the constructor.
   */
  private Sheet           sheet           = null;
  /**
   * The workbook's cell format table. addCellFormat on it returns the index that is stored for
   * each changed cell, row or column.
   */
  private PageFormat      styleTable      = null;
  private NumberFormatList  numberFormats   = null;
  /**
   * Column table taken from sheet.getRowInfo(). applyToRow uses its first and last index as the
   * minimum column span to walk.
   */
  private ColumnFormatTable bounds          = null;
  /**
   * Gates applyOverrides. It is set by both setNumericAttributes and setShiftAmount and is never
   * cleared.
   */
  private boolean           hasValueOverride  = false;
  private boolean           hasHorizontalAlignOverride   = false;
  private int               horizontalAlign             = 0;
  /**
   * When hasShift is set, applyOverrides writes shiftBase as the indent if shiftDelta is 0 and
   * adds shiftDelta to the current indent otherwise.
   */
  private boolean           hasShift         = false;
  private byte              shiftBase       = 0;
  private boolean           hasRotationOverride  = false;
  private int               rotation              = 0;
  private boolean           hasWrapTextOverride  = false;
  private boolean           wrapText        = false;
  private boolean           hasMergedOverride = false;
  private boolean           merged      = false;
  private boolean           hasShrinkOverride  = false;
  private boolean           shrink        = false;
  /**
   * A nonzero value here overrides shiftBase. For example, an indent of 2 with a delta of -1
   * becomes 1, whatever shiftBase holds.
   */
  private byte              shiftDelta       = 0;
  /**
   * hasSwap gates applySwapAndAlign. swapFlag decides whether a blank pattern becomes pattern 1
   * and whether swapValue is written to a fill colour.
   */
  private boolean           hasSwap          = false;
  private boolean           swapFlag         = false;
  private byte              swapValue            = 0;
  private boolean           hasFillColorOverride  = false;
  private byte              fillColor              = 0;
  private boolean           hasTypeOverride   = false;
  private byte              typeValue                 = 0;
  /**
   * Gates applyWrapAndHidden, which sets the locked and hidden flags only where their own
   * has-flags are set.
   */
  private boolean           hasProtectionOverride   = false;
  private boolean           hasLockedOverride         = false;
  private boolean           lockedFlag        = false;
  private boolean           hasHiddenOverride = false;
  private boolean           hiddenFlag        = false;
  /**
   * Gates applyBorderEdges and also the passes that reset the facing border of the cells just
   * outside each range.
   */
  private boolean           hasBorderOverride            = false;
  private boolean           borderLeftOn                 = false;
  private byte              borderLeftStyle           = 0;
  private byte              borderLeftWidth              = 0;
  private boolean           borderTopOn                  = false;
  private byte              borderTopStyle            = 0;
  private byte              borderTopWidth               = 0;
  private boolean           borderRightOn                = false;
  private byte              borderRightStyle          = 0;
  private byte              borderRightWidth             = 0;
  private boolean           borderBottomOn               = false;
  private byte              borderBottomStyle         = 0;
  private byte              borderBottomWidth            = 0;
  /**
   * Inner settings apply to cell sides that lie between the range's edges. Inner vertical covers
   * the left and right sides, and inner horizontal below covers the top and bottom sides.
   */
  private boolean           borderInnerVOn               = false;
  private byte              borderInnerVStyle         = 0;
  private byte              borderInnerVWidth            = 0;
  private boolean           borderInnerHOn               = false;
  private byte              borderInnerHStyle         = 0;
  private byte              borderInnerHWidth            = 0;
  /**
   * The diagonal settings are written to every formatted cell, whatever its position in the range.
   */
  private boolean           hasDiagOn                    = false;
  private byte              diagColor                    = 0;
  private byte              diagLine                    = 0;
  private boolean           hasDiagStyle               = false;
  private byte              diagStyle                  = 0;
  /**
   * The four edge switches only gate the resets of neighbouring cells outside the range. They do
   * not stop the range's own cells from getting outer borders.
   */
  private boolean           leftEdgeEnabled              = true;
  private boolean           topEdgeEnabled               = true;
  private boolean           rightEdgeEnabled             = true;
  private boolean           bottomEdgeEnabled            = true;
  private boolean           hasFormatIndex               = false;
  private short             formatIndex               = 0;
  /**
   * Gates the font step of applyStyle. A new font is added to the workbook only if the changed
   * copy differs from the old one.
   */
  private boolean           hasFontOverride              = false;
  private boolean           hasFontFamilyOverride     = false;
  private byte              fontFamily                = 0;
  private boolean           hasFontNameOverride          = false;
  private String            fontName                     = null;
  private boolean           hasFontSizeOverride          = false;
  private float             fontSize                     = 0.0f;
  /**
   * Zero means fontSize is written as is; a positive value moves the current size up one step and
   * a negative value moves it down one step.
   */
  private byte              fontSizeStep              = 0;
  private boolean           hasFontStyleOverride         = false;
  private byte              fontStyle                 = 0;
  private boolean           hasUnderlineOverride         = false;
  private boolean           underlineFlag                = false;
  private boolean           hasStrikeOverride            = false;
  private boolean           strikeFlag                   = false;
  private boolean           hasFontColorOverride         = false;
  private boolean           fontColor                    = false;
  private boolean           hasScriptOverride            = false;
  private boolean           scriptFlagA               = false;
  private boolean           scriptFlagB               = false;
  
  private boolean           enabled = true;
  
  
  /**
   * The sheet is dereferenced at once, so it must not be null. The workbook tables are cached here
   * and reused by every apply call.
   */
  public RangeFormatUpdater(Sheet sheet)
  {
    this.sheet = sheet;
    
    Workbook book = this.sheet.getWorkbook();
    this.styleTable = book.getPageFormat();
    this.numberFormats = book.getNumberFormat();
    this.bounds = this.sheet.getRowInfo();
  }
  
  /**
   * Formats every range of the sheet's current selection.
   */
  public final void applyToAll()
  {
    applyRangeList(this.sheet.getSelectionRange());
  }
  
  public final void applyRangeList(SelectionRegion in)
  {
    applyToRanges(in.getRanges());
  }
  
  /**
   * Ranges are handled one at a time in array order. A cell inside two overlapping ranges is
   * formatted twice, which shows with relative changes such as an indent delta or a font size
   * step.
   */
  public final void applyToRanges(CellRange[] ranges)
  {
    for (int index = 0; index < ranges.length; index++)
    {
      applyRange(ranges[index]);
    }
  }
  
  /**
   * The checks run in this order and only the first match applies. In the top-anchored case,
   * cells without entries from row 0 down to just above the range get entries that keep their
   * style index. After that the columns and then the cells with entries are formatted.
   * When the range starts at row 0 the cleared range ends at row -1 and its loops do nothing.
   */
  public final void applyRange(CellRange range)
  {
    if (range.isTopAnchored())
    {
      clearCells(new CellRange(0, range.getFirstColumn(), range.getFirstRow() - 1, range.getLastColumn()));
      applyInterior(range);
      applyToEmpty(range);
    } else if (range.isWholeSheet()) {
      // Whole sheet: column entries, then every existing row and its cells, then the sheet's
      // default format.
      applyToRowsDefault(range);
    } else if (range.isWholeRows()) {
      // Whole rows: each row entry and the cells across the widest known column span.
      applyToRowBlock(range);
    } else if (range.isEntireColumns()) {
      // Entire columns: column entries, then the cells of existing rows inside those columns.
      applyColumnBlock(range);
    } else {
      // Any other rectangle: each cell in it, plus its rich text runs.
      applyToCellRect(range);
    }
  }
  
  /**
   * Rows are walked from bottom to top. Only the first and last row get the outer top and bottom
   * borders; the outer left and right sides fall to columns 0 and MAX_COLUMN inside applyToCell.
   */
  private final void applyToRowBlock(CellRange range)
  {
    int firstRow = range.getFirstRow();
    int lastRow = range.getLastRow();
    for (int x = lastRow; x >= firstRow; x--)
    {
      applyToRow(x, x == firstRow, x == lastRow);
    }
    // Whole rows have no neighbours to the left or right, so only the row above and the row below
    // are reset.
    if (this.hasBorderOverride)
    {
      applyOuterEdges(range);
    }
  }
  
  private void applyToRow(int index, boolean isTop, boolean isBottom)
  {
    // This is read before applyRowStyle runs, because that call may create the row through
    // getOrCreateRow. Without the early read, a new row would look as if it had existed before.
    boolean isEmpty = this.sheet.getRow(index) == null;
    applyRowStyle(index, isTop, isBottom);
    
    SheetCells row = this.sheet.getRow(index);
    int firstCol;
    int lastCol;
    if ((row != null) &&
        (!row.isWholeSheetEmpty()))
    {
      // The walk covers the union of the column table's span and the row's own cell span. For
      // example, a table span of 2..5 and cells in 0..3 give columns 0..5.
      firstCol = Math.min(this.bounds.getFirstIndex(), row.getRange().getStart());
      lastCol = Math.max(this.bounds.getLastIndex(), row.getRange().getEnd());
    }
    else
    {
      firstCol = this.bounds.getFirstIndex();
      lastCol = this.bounds.getLastIndex();
    }
    // Columns are walked from right to left, matching the bottom-to-top order of the rows.
    for (int x = lastCol; x >= firstCol; x--)
    {
      applyToCell(index, x, isTop, isBottom, isEmpty);
    }
  }
  
  /**
   * The row is passed on as returned, which may be null for a row that does not exist yet. A row
   * record is created only when the new index differs. Left and right are false, so the row format
   * gets inner vertical borders on both sides.
   */
  private void applyRowStyle(int rowIndex, boolean isTop, boolean isBottom)
  {
    SheetCells row = this.sheet.getRow(rowIndex);
    short styleId = this.sheet.getCellFormatIndex(row);
    
    CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
    applyStyle(style, false, isTop, false, isBottom);
    
    short newStyleId = (short)this.styleTable.addCellFormat(style);
    if (styleId != newStyleId) {
      this.sheet.getOrCreateRow(rowIndex).getFormats().setValueB(newStyleId);
    }
  }
  
  /**
   * A cell without content starts from the column format if its row did not exist before and the
   * column table holds a nonzero value for that column. Otherwise it starts from the row format,
   * but only when borders are being set; if not, it is left alone. A cell with content starts from
   * its own format.
   */
  private void applyToCell(int rowIndex, int colIndex, boolean isTop, boolean isBottom, boolean emptyRow)
  {
    short styleId = this.sheet.getFormatIndexAt(rowIndex, colIndex);
    
    CellFormat style;
    if (this.sheet.getCell(rowIndex, colIndex).isEmpty())
    {
      
      if ((emptyRow) && (this.sheet.getRowInfo().getColumnValue(colIndex) != 0)) {
        style = this.sheet.getColumnFormat(colIndex);
      }
      else if (this.hasBorderOverride) {
        style = this.sheet.getRowFormatAt(rowIndex);
      }
      else
      {
        return;
      }
    } else {
      style = this.sheet.getFormatByIndex(styleId);
    }
    style = (CellFormat)style.clone();
    
    // A whole row's outer left and right edges lie at the sheet's edges, so only column 0 and
    // MAX_COLUMN get the outer left and right borders.
    applyStyle(style, colIndex == 0, isTop, colIndex == CellRange.MAX_COLUMN, isBottom);
    
    short newStyleId = (short)this.styleTable.addCellFormat(style);
    if (newStyleId != styleId) {
      this.sheet.setCellFormatIndex(rowIndex, colIndex, newStyleId);
    } else {
      CellValueData renderer = this.sheet.getCellData(rowIndex, colIndex);
      if (renderer == null) {
        return;
      }
      if (renderer.getTypeCode() == 0) {
        return;
      }
    }
  }
  
  /**
   * Each side is reset only when its border was set and its edge switch is on.
   */
  private void applyOuterEdges(CellRange rect)
  {
    if ((this.borderTopOn) && (this.topEdgeEnabled)) {
      applyTopEdge(rect);
    }
    if ((this.borderBottomOn) && (this.bottomEdgeEnabled)) {
      applyBottomEdge(rect);
    }
  }
  
  // Clears the bottom border of the row above the range.
  private void applyTopEdge(CellRange rect)
  {
    // There is no row above a range that starts at row 0, so nothing is done then.
    int row = rect.getFirstRow() - 1;
    if (row >= 0)
    {
      // The row is created if needed, so that its record can hold the reset row format.
      SheetCells line = this.sheet.getOrCreateRow(row);
      
      short styleId = this.sheet.getCellFormatIndex(line);
      CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
      
      // Every reset in this class writes style 56 with width 0 on the side that faces the range.
      style.setBottomStyle((byte)56);
      style.setBottomWidth((byte)0);
      
      short newRowStyleId = (short)this.styleTable.addCellFormat(style);
      if (styleId != newRowStyleId) {
        line.getFormats().setValueB(newRowStyleId);
      }
      // Only cells inside the row's own cell range are reset. Columns outside that span keep
      // whatever the row format now gives them.
      int firstCol = line.getRange().getStart();
      int lastCol = line.getRange().getEnd();
      for (int col = firstCol; col <= lastCol; col++)
      {
        styleId = this.sheet.getFormatIndexAt(row, col);
        style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setBottomStyle((byte)56);
        style.setBottomWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (newStyleId != styleId) {
          // A cell without content is set through the sheet, while an existing cell entry takes
          // the new index directly.
          if (line.getCell(col).isEmpty()) {
            this.sheet.setCellFormatIndex(row, col, newStyleId);
          } else {
            line.getCell(col).setFormatIndex(newStyleId);
          }
        }
      }
    }
  }
  
  // Clears the top border of the row below the range.
  private void applyBottomEdge(CellRange rect)
  {
    int row = rect.getLastRow() + 1;
    // There is no row below a range that ends at MAX_ROW, so nothing is done then.
    if (row <= CellRange.MAX_ROW)
    {
      SheetCells line = this.sheet.getOrCreateRow(row);
      
      short styleId = this.sheet.getCellFormatIndex(line);
      CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
      
      style.setTopStyle((byte)56);
      style.setTopWidth((byte)0);
      
      short newRowStyleId = (short)this.styleTable.addCellFormat(style);
      if (styleId != newRowStyleId) {
        line.getFormats().setValueB(newRowStyleId);
      }
      int firstCol = line.getRange().getStart();
      int lastCol = line.getRange().getEnd();
      for (int col = firstCol; col <= lastCol; col++)
      {
        styleId = this.sheet.getFormatIndexAt(row, col);
        style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setTopStyle((byte)56);
        style.setTopWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (newStyleId != styleId) {
          if (line.getCell(col).isEmpty()) {
            this.sheet.setCellFormatIndex(row, col, newStyleId);
          } else {
            line.getCell(col).setFormatIndex(newStyleId);
          }
        }
      }
    }
  }
  
  /**
   * Column entries are formatted first. Then only rows that already exist are walked, from the
   * sheet's first row to its last, because rows without records take their look from the column
   * entries.
   */
  private final void applyColumnBlock(CellRange range)
  {
    int firstRow = this.sheet.getFirstRow();
    int lastRow  = this.sheet.getLastIndex();
    int firstCol = range.getFirstColumn();
    int lastCol = range.getLastColumn();
    applyToColumns(firstCol, lastCol);
    for (int row = lastRow; row >= firstRow; row--) {
      if (this.sheet.getRow(row) != null) {
        for (int col = lastCol; col >= firstCol; col--) {
          // In applyCellEdge the top and bottom flags hold only at row 0 and MAX_ROW, so cells of
          // interior rows get inner horizontal borders.
          applyCellEdge(row, col, firstCol, lastCol);
        }
      }
    }
    if (this.hasBorderOverride) {
      applyEdges(range);
    }
  }
  
  /**
   * Used for top-anchored ranges. Only the column entries change here; applyToEmpty then handles
   * the cells that have entries.
   */
  private final void applyInterior(CellRange range)
  {
    applyToColumns(range.getFirstColumn(), range.getLastColumn());
    if ((this.hasBorderOverride)) {
      applyEdges(range);
    }
  }
  
  /**
   * Column ranges have no rows outside them, so only the column to the left and the column to the
   * right are reset.
   */
  private void applyEdges(CellRange range)
  {
    if ((this.borderLeftOn) && (this.leftEdgeEnabled)) {
      applyLeftEdge(range);
    }
    if ((this.borderRightOn) && (this.rightEdgeEnabled)) {
      applyRightEdge(range);
    }
  }
  
  // Clears the right border of the column left of the range.
  private void applyLeftEdge(CellRange range)
  {
    // The column entry left of the range is created if missing and its right border is reset. Then
    // every row from the sheet's first to its last is reset at that column, whether or not the row
    // has content.
    int col = range.getFirstColumn() - 1;
    if (col >= 0)
    {
      OutlineCell column = this.sheet.getRowInfo().getOrCreateEntry(col);
      
      short styleId = this.sheet.getRowFormatIndex(column);
      CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
      
      style.setRightStyle((byte)56);
      style.setRightWidth((byte)0);
      
      short newColumnStyleId = (short)this.styleTable.addCellFormat(style);
      if (styleId != newColumnStyleId) {
        column.setValueB(newColumnStyleId);
      }
      int firstRow = this.sheet.getFirstRow();
      int lastRow = this.sheet.getLastIndex();
      for (int row = firstRow; row <= lastRow; row++)
      {
        styleId = this.sheet.getFormatIndexAt(row, col);
        style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setRightStyle((byte)56);
        style.setRightWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (newStyleId != styleId) {
          this.sheet.setCellFormatIndex(row, col, newStyleId);
        }
      }
    }
  }
  
  // Clears the left border of the column right of the range.
  private void applyRightEdge(CellRange range)
  {
    // The mirror of applyLeftEdge for the column right of the range, bounded by MAX_COLUMN.
    int col = range.getLastColumn() + 1;
    if (col <= CellRange.MAX_COLUMN)
    {
      OutlineCell column = this.sheet.getRowInfo().getOrCreateEntry(col);
      
      short styleId = this.sheet.getRowFormatIndex(column);
      CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
      
      style.setLeftStyle((byte)56);
      style.setLeftWidth((byte)0);
      
      short newColumnStyleId = (short)this.styleTable.addCellFormat(style);
      if (styleId != newColumnStyleId) {
        column.setValueB(newColumnStyleId);
      }
      int firstRow = this.sheet.getFirstRow();
      int lastRow = this.sheet.getLastIndex();
      for (int row = firstRow; row <= lastRow; row++)
      {
        styleId = this.sheet.getFormatIndexAt(row, col);
        style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setLeftStyle((byte)56);
        style.setLeftWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (newStyleId != styleId) {
          this.sheet.setCellFormatIndex(row, col, newStyleId);
        }
      }
    }
  }
  
  /**
   * Edge flags come from the column range and the sheet limits. For example, with columns 3..5,
   * column 3 gets the outer left border and column 5 the outer right; the outer top and bottom
   * apply only at rows 0 and MAX_ROW.
   */
  private void applyCellEdge(int row, int col, int firstCol, int lastCol)
  {
    short styleId = this.sheet.getFormatIndexAt(row, col);
    
    CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
    
    applyStyle(style, col == firstCol, row == 0, col == lastCol, row == CellRange.MAX_ROW);
    
    short newStyleId = (short)this.styleTable.addCellFormat(style);
    if (styleId != newStyleId) {
      this.sheet.setCellFormatIndex(row, col, newStyleId);
    }
  }
  
  /**
   * splitSpans is called with the range bounds before an entry is fetched or created for each
   * column.
   */
  private void applyToColumns(int index1, int index2)
  {
    ColumnFormatTable columns = this.sheet.getRowInfo();
    columns.splitSpans(index1, index2);
    
    for (int col = index1; col <= index2; col++)
    {
      OutlineCell column = columns.getOrCreateEntry(col);
      
      short styleId = this.sheet.getRowFormatIndex(column);
      CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
      
      // Top and bottom are false, so every column entry gets inner horizontal borders on both
      // sides. Only the first and last column get outer left and right borders.
      applyStyle(style, col == index1, false, col == index2, false);
      
      short newStyleId = (short)this.styleTable.addCellFormat(style);
      // Unlike the other writers, the index is stored even when it did not change.
      column.setValueB(newStyleId);
    }
  }
  
  private final void applyToRowsDefault(CellRange range)
  {
    int firstRow = this.sheet.getFirstRow();
    int lastRow = this.sheet.getLastIndex();
    int firstCol = range.getFirstColumn();
    int lastCol = range.getLastColumn();
    applyToColumns(firstCol, lastCol);
    for (int row = lastRow; row >= firstRow; row--) {
      if (this.sheet.getRow(row) != null)
      {
        // The top and bottom flags compare with the sheet's first and last row, not with the
        // range, so only those two existing rows get the outer top and bottom borders.
        applyRowStyle(row, row == firstRow, row == lastRow);
        for (int col = lastCol; col >= firstCol; col--) {
          applyCellEdge(row, col, firstCol, lastCol);
        }
      }
    }
    if (this.hasBorderOverride) {
      applyEdges(range);
    }
    // The default format comes from the same table as styleTable. With every edge flag false it
    // takes only the inner border settings, on all four sides.
    CellFormat fmt = (CellFormat)this.sheet.getWorkbook().getPageFormat().get(this.sheet.getDefaultFormatIndex()).clone();
    applyStyle(fmt,      false, false, false, false);
    short fmtid = (short)this.styleTable.addCellFormat(fmt);
    this.sheet.setDefaultFormatIndex(fmtid);
  }
  
  /**
   * After the cells are formatted, the four reset strips are limited to the range's own rows and
   * columns.
   */
  private final void applyToCellRect(CellRange range)
  {
    int firstRow = range.getFirstRow();
    int firstCol = range.getFirstColumn();
    int lastRow = range.getLastRow();
    int lastCol = range.getLastColumn();
    applyToRectangle(firstRow, lastRow, firstCol, lastCol);
    if (this.hasBorderOverride) {
      applyAllEdges(range);
    }
  }
  
  private final void applyToRectangle(int firstRow, int lastRow, int firstCol, int lastCol)
  {
    // Looked up at most once per call, and only when some cell has rich text runs. It is the font
    // of format index 0.
    FontFormat defaultFont = null;
    for (int row = lastRow; row >= firstRow; row--) {
      for (int col = lastCol; col >= firstCol; col--) {
        boolean isLeft = col == firstCol;
        boolean isTop = row == firstRow;
        boolean isRight = col == lastCol;
        boolean isBottom = row == lastRow;
        short styleId = this.sheet.getFormatIndexAt(row, col);
        CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        // For example, in a 2x2 rectangle the top-left cell gets the outer left and top borders,
        // the inner vertical on its right side and the inner horizontal on its bottom side.
        applyStyle(style, isLeft, isTop, isRight, isBottom);
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (newStyleId != styleId) {
          this.sheet.setCellFormatIndex(row, col, newStyleId);
        }
        // Rich text runs of the cell get the same font changes.
        TextRun[] runs = this.sheet.getCellRuns(row, col);
        if (runs != null) {
          // The runs are cloned so the stored text keeps its old runs until setCellRuns
          // replaces them.
          TextRun[] copies = new TextRun[runs.length];
          for (int index = runs.length - 1; index > -1; index--) {
            copies[index] = (TextRun)runs[index].clone();
          }
          if (defaultFont == null) {
            short fontIndex = this.sheet.getFormatByIndex(0).getFontIndex();
            defaultFont = this.sheet.getWorkbook().getFormatSettings().get(fontIndex);
          }
          // The target font is the one the updated cell format now points to, so the runs pick up
          // the same font changes.
          applyFormatRuns(copies, defaultFont, this.sheet.getFontFormat(style));
          this.sheet.setCellRuns(row, col, copies);
        }
      }
    }
  }
  
  /**
   * A cell without an entry gets one that keeps its style index, so the column format set next
   * does not reach it. Cells with entries keep them.
   */
  private final void clearCells(CellRange range)
  {
    int firstRow = range.getFirstRow();
    int firstCol = range.getFirstColumn();
    int lastRow = range.getLastRow();
    int lastCol = range.getLastColumn();
    for (int row = lastRow; row >= firstRow; row--) {
      for (int col = lastCol; col >= firstCol; col--) {
        // Cells that already have an entry are skipped, so their content and format stay as they
        // are.
        if (!this.sheet.hasCell(row, col)) {
          this.sheet.setCellData(row, col, new CellEntry(this.sheet.getWorkbook(), this.sheet.getFormatIndexAt(row, col)));
        }
      }
    }
    // The reset strips surround the area above the range. For example, with range rows 5..9 the
    // cleared area is rows 0..4, so the bottom strip pass resets the top border of row 5, the
    // range's own first row.
    if (this.hasBorderOverride) {
      applyAllEdges(range);
    }
  }
  
  /**
   * Despite the method's name, only cells that have an entry are formatted here, walked from
   * bottom right to top left. Cells without entries take the column format set by applyInterior.
   */
  private final void applyToEmpty(CellRange range)
  {
    int firstRow = range.getFirstRow();
    int firstCol = range.getFirstColumn();
    int lastRow = range.getLastRow();
    int lastCol = range.getLastColumn();
    for (int row = lastRow; row >= firstRow; row--) {
      for (int col = lastCol; col >= firstCol; col--) {
        if (this.sheet.hasCell(row, col)) {
          // Each entry is passed as its own 1x1 rectangle, so all four edge flags are true
          // for it. It therefore takes the outer border settings on every side, never the inner
          // ones.
          applyToRectangle(row, row, col, col);
        }
      }
    }
  }
  
  /**
   * Each run's font is cloned, and every attribute whose override is active and whose value
   * differs is copied from the new font. The result goes through addFontFormat, and a run is
   * replaced only when its index changes, keeping its start. Underline and strike are compared
   * through the whole style flags rather than separately.
   */
  private void applyFormatRuns(TextRun[] runs, FontFormat oldFormat, FontFormat newFmt)
  {
    FormatSettings formats = this.sheet.getWorkbook().getFormatSettings();
    for (int index = 0; index < runs.length; index++)
    {
      short oldIndex = runs[index].getFontIndex();
      FontFormat format = (FontFormat)formats.get(oldIndex).clone();
      if ((format.getFamily() != newFmt.getFamily()) && 
        (this.hasFontFamilyOverride)) {
        format.setFamily(newFmt.getFamily());
      }
      if ((format.getFontSize() != newFmt.getFontSize()) && 
        (this.hasFontSizeOverride)) {
        format.setFontSize(newFmt.getFontSize());
      }
      if ((format.getStyleFlags() != newFmt.getStyleFlags()) && 
        (this.hasUnderlineOverride)) {
        format.setUnderline(newFmt.getUnderline() != 0);
      }
      if ((format.getStyleFlags() != newFmt.getStyleFlags()) && 
        (this.hasStrikeOverride)) {
        format.setStrike(newFmt.isStrikeout());
      }
      if ((format.getFontStyle() != newFmt.getFontStyle()) && 
        (this.hasFontStyleOverride)) {
        format.setFontStyle(newFmt.getFontStyle());
      }
      if ((format.getFontName() != newFmt.getFontName()) && 
        (this.hasFontNameOverride)) {
        format.setFontName(newFmt.getFontName());
      }
      if ((format.getFontColor() != newFmt.getFontColor()) && 
        (this.hasFontColorOverride)) {
        format.setFontColor(newFmt.getFontColor());
      }
      if ((format.getScriptA() != newFmt.getScriptA()) && 
        (this.hasScriptOverride)) {
        format.setScriptA(newFmt.getScriptA());
      }
      if ((format.getScriptB() != newFmt.getScriptB()) && 
        (this.hasScriptOverride)) {
        format.setScriptB(newFmt.getScriptB());
      }
      short indexNew = (short)formats.addFontFormat(format);
      if (indexNew != oldIndex) {
        runs[index] = new TextRun(runs[index].getStart(), indexNew);
      }
    }
  }
  
  /**
   * The strips sit just outside the range and cover only its rows or columns. Each side is reset
   * only when its border was set and its edge switch is on.
   */
  private void applyAllEdges(CellRange range)
  {
    if ((this.borderLeftOn) && (this.leftEdgeEnabled)) {
      applyLeftEdgeRows(range);
    }
    if ((this.borderTopOn) && (this.topEdgeEnabled)) {
      applyTopEdgeCells(range);
    }
    if ((this.borderRightOn) && (this.rightEdgeEnabled)) {
      applyRightEdgeRows(range);
    }
    if ((this.borderBottomOn) && (this.bottomEdgeEnabled)) {
      applyBottomEdgeCells(range);
    }
  }
  
  /**
   * The cells left of the range, in the range's rows, get their right border reset. Nothing is
   * done when the range starts at column 0.
   */
  private void applyLeftEdgeRows(CellRange range)
  {
    int col = range.getFirstColumn() - 1;
    int firstRow = range.getFirstRow();
    int lastRow = range.getLastRow();
    if (col >= 0) {
      for (int row = firstRow; row <= lastRow; row++)
      {
        short styleId = this.sheet.getFormatIndexAt(row, col);
        
        CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setRightStyle((byte)56);
        style.setRightWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (styleId != newStyleId) {
          this.sheet.setCellFormatIndex(row, col, newStyleId);
        }
      }
    }
  }
  
  /**
   * The cells right of the range, in the range's rows, get their left border reset. Nothing is
   * done when the range ends at MAX_COLUMN.
   */
  private void applyRightEdgeRows(CellRange range)
  {
    int col = range.getLastColumn() + 1;
    int firstRow = range.getFirstRow();
    int lastRow = range.getLastRow();
    if (col <= CellRange.MAX_COLUMN) {
      for (int row = firstRow; row <= lastRow; row++)
      {
        short styleId = this.sheet.getFormatIndexAt(row, col);
        
        CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setLeftStyle((byte)56);
        style.setLeftWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (styleId != newStyleId) {
          this.sheet.setCellFormatIndex(row, col, newStyleId);
        }
      }
    }
  }
  
  private void applyTopEdgeCells(CellRange range)
  {
    int row = range.getFirstRow() - 1;
    int firstCol = range.getFirstColumn();
    int lastCol = range.getLastColumn();
    if (row >= 0)
    {
      // The row is created first, so that line.getCell can be asked whether each cell is empty.
      SheetCells line = this.sheet.getOrCreateRow(row);
      for (int col = firstCol; col <= lastCol; col++)
      {
        short styleId = this.sheet.getFormatIndexAt(row, col);
        
        CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setBottomStyle((byte)56);
        style.setBottomWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (styleId != newStyleId) {
          if (line.getCell(col).isEmpty()) {
            this.sheet.setCellFormatIndex(row, col, newStyleId);
          } else {
            line.getCell(col).setFormatIndex(newStyleId);
          }
        }
      }
    }
  }
  
  private void applyBottomEdgeCells(CellRange range)
  {
    int row = range.getLastRow() + 1;
    int firstCol = range.getFirstColumn();
    int lastCol = range.getLastColumn();
    if (row <= CellRange.MAX_ROW)
    {
      // The row is created first, for the same reason as in applyTopEdgeCells.
      SheetCells line = this.sheet.getOrCreateRow(row);
      for (int col = firstCol; col <= lastCol; col++)
      {
        short styleId = this.sheet.getFormatIndexAt(row, col);
        
        CellFormat style = (CellFormat)this.sheet.getFormatByIndex(styleId).clone();
        
        style.setTopStyle((byte)56);
        style.setTopWidth((byte)0);
        
        short newStyleId = (short)this.styleTable.addCellFormat(style);
        if (styleId != newStyleId) {
          if (line.getCell(col).isEmpty()) {
            this.sheet.setCellFormatIndex(row, col, newStyleId);
          } else {
            line.getCell(col).setFormatIndex(newStyleId);
          }
        }
      }
    }
  }
  
  // Removes one decimal placeholder per number section of the pattern.
  private String trimDecimalPlaceholders(String pattern)
  {
    try
    {
      // Holds the index of the first decimal digit of each section. At most one entry is kept per
      // section, because ';' clears decimalStrip.
      ArrayList<Integer> found = new ArrayList<>(4);
      char[] chars = pattern.toCharArray();
      boolean decimalStrip = false;
      for (int index = 0; index < chars.length; index++)
      {
        char test = chars[index];
        switch (test)
        {
        case '.': 
          if ((index + 1 < chars.length) && ((chars[(index + 1)] == '0') || (chars[(index + 1)] == '#') || (chars[(index + 1)] == '?')) && 
            (!decimalStrip))
          {
            found.add(new Integer(index + 1));
            decimalStrip = true;
          }
          
          break;
        // A character after '_' or '*' is skipped, so it is never taken for a dot or a digit.
        case '_': 
        case '*': 
          index++;
          
          break;
        // Bracketed and quoted text is skipped up to its closing character, or to the end of the
        // pattern if it is not closed.
        case '[': 
        case '"': 
          int pos = NumberFormatUtil.findClose(chars, index + 1, test == '[' ? ']' : '"');
          
          index = pos == -1 ? chars.length - 1 : pos;
          
          break;
        // A fraction sign drops the decimal recorded for the current section, so fraction sections
        // keep all their digits.
        case '/': 
          
          if (decimalStrip) {
            found.remove(found.size() - 1);
          }
          break;
        case ';': 
          decimalStrip = false; break;
        }
      }
      int numVals = found.size();
      int off = 0;
      StringBuffer buffer = new StringBuffer();
      for (int indexFound = 0; indexFound < numVals; indexFound++)
      {
        int origPos = found.get(indexFound).intValue();
        // If another placeholder follows, only the recorded digit is dropped. Otherwise the dot
        // goes too. For example, "0.00" becomes "0.0" and "0.0" becomes "0".
        if ((origPos + 1 < chars.length) && ((chars[(origPos + 1)] == '0') || (chars[(origPos + 1)] == '#') || (chars[(origPos + 1)] == '?'))) {
          buffer.append(chars, off, origPos - off);
        } else {
          buffer.append(chars, off, origPos - off - 1);
        }
        off = origPos + 1;
      }
      if (off < chars.length) {
        buffer.append(chars, off, chars.length - off);
      }
      return buffer.toString();
    }
    catch (Exception e)
    {
      return pattern;
    }
  }
  
  // Adds one decimal place per number section of the pattern.
  private String addZeroDecimals(String pattern)
  {
    try
    {
      // A recorded index points either at a dot, at the last integer placeholder of a section, or
      // at the start of "General".
      ArrayList<Integer> found = new ArrayList<>(4);
      char[] chars = pattern.toCharArray();
      boolean decimalStrip = false;
      for (int index = 0; index < chars.length; index++)
      {
        char test = chars[index];
        switch (test)
        {
        case '0': 
        case '#': 
        case '?': 
          // A placeholder at the end of the pattern, or before '_', '%' or ';', ends a section
          // with no decimals; its own index is recorded. For example, "0%" later becomes "0.0%".
          if ((index + 1 == chars.length) || (chars[(index + 1)] == '_') || (chars[(index + 1)] == '%') || (chars[(index + 1)] == ';'))
          {
            if (!decimalStrip)
            {
              found.add(new Integer(index));
              decimalStrip = true;
            }
            index++;
          }
          else if (chars[(index + 1)] == '.') {
            if (!decimalStrip)
            {
              decimalStrip = true;
              found.add(new Integer(index + 1));
            }
            index++;
          }
          
          break;
        case '_': 
        case '*': 
          index++;
          
          break;
        case '[': 
        case '"': 
          int pos = NumberFormatUtil.findClose(chars, index + 1, test == '[' ? ']' : '"');
          
          index = pos == -1 ? chars.length - 1 : pos;
          
          break;
        case '/': 
          
          if (decimalStrip) {
            found.remove(found.size() - 1);
          }
          break;
        case ';': 
          decimalStrip = false; break;
        default: 
          // "General" is recorded once per section, and the index jumps past its remaining six
          // letters.
          if (NumberFormatUtil.matchesWord(chars, index, "General"))
          {
            if (!decimalStrip)
            {
              found.add(new Integer(index));
              decimalStrip = true;
            }
            index += 6;
          }
          break;
        }
      }
      int numVals = found.size();
      int off = 0;
      StringBuffer buffer = new StringBuffer();
      for (int indexFound = 0; indexFound < numVals; indexFound++)
      {
        int origPos = found.get(indexFound).intValue();
        // After a dot one '0' is inserted, so "0.0" becomes "0.00" and "#,##0.00" becomes
        // "#,##0.000".
        if (chars[origPos] == '.')
        {
          buffer.append(chars, off, origPos - off + 1);
          buffer.append("0");
          off = origPos + 1;
        }
        else if (chars[origPos] == 'G')
        {
          // The seven letters of "General" are replaced by "0.0_ ".
          buffer.append("0.0_ ");
          off = origPos + 7;
        }
        else
        {
          buffer.append(chars, off, origPos - off + 1);
          buffer.append(".0");
          off = origPos + 1;
        }
      }
      if (off < chars.length) {
        buffer.append(chars, off, chars.length - off);
      }
      return buffer.toString();
    }
    catch (Exception e)
    {
      return pattern;
    }
  }
  
  /**
   * The change groups run in a fixed order: alignment and indent, fill, protection, borders,
   * number format, font. The four edge flags affect only the border step. The font is cloned from
   * the workbook's font table and added back only when the changed copy differs from the old one.
   */
  public final void applyStyle(CellFormat fmt, boolean isLeft, boolean isTop, boolean isRight, boolean isBottom)
  {
    if (this.hasValueOverride) {
      applyOverrides(fmt);
    }
    if (this.hasSwap) {
      applySwapAndAlign(fmt);
    }
    if (this.hasProtectionOverride) {
      applyWrapAndHidden(fmt);
    }
    if (this.hasBorderOverride) {
      applyBorderEdges(fmt, isLeft, isTop, isRight, isBottom);
    }
    if (this.hasFormatIndex) {
      applyFormatIndex(fmt);
    }
    if (this.hasFontOverride)
    {
      FontFormat old = this.sheet.getWorkbook().getFormatSettings().get(fmt.getFontIndex());
      FontFormat modifier = (FontFormat)old.clone();
      applyFontOverrides(modifier);
      if (!modifier.equals(old))
      {
        int idx = this.sheet.getWorkbook().getFormatSettings().addFontFormat(modifier);
        fmt.setFontIndex((short)idx);
      }
    }
  }
  
  /**
   * The shift delta is not reset here. For example, after setShiftAmount(2), a later call with
   * shiftBase 4 still adds 2 to the indent instead of setting it to 4.
   */
  public final void setNumericAttributes(boolean hasHorizontalAlignOverride, int horizontalAlign, boolean hasShift, byte shiftBase, boolean hasRotationOverride, int rotation, boolean hasMergedOverride, boolean merged, boolean hasWrapTextOverride, boolean wrapText, boolean hasShrinkOverride, boolean shrink)
  {
    this.hasValueOverride = true;
    this.hasHorizontalAlignOverride = hasHorizontalAlignOverride;
    this.horizontalAlign = horizontalAlign;
    this.hasShift = hasShift;
    this.shiftBase = shiftBase;
    this.hasRotationOverride = hasRotationOverride;
    this.rotation = rotation;
    this.hasWrapTextOverride = hasWrapTextOverride;
    this.wrapText = wrapText;
    this.hasMergedOverride = hasMergedOverride;
    this.merged = merged;
    this.hasShrinkOverride = hasShrinkOverride;
    this.shrink = shrink;
  }
  
  /**
   * Turns on the indent change. A value of 0 makes applyOverrides use shiftBase instead of adding
   * anything.
   */
  public final void setShiftAmount(byte in)
  {
    this.hasValueOverride = true;
    this.hasShift = true;
    this.shiftDelta = in;
  }
  
  /**
   * The first parameter is stored as swapFlag, while the hasSwap field is always set to true, so
   * the fill step runs after any call to this method.
   */
  public final void setSwapAttributes(boolean hasSwap, byte swapValue, boolean hasFillColorOverride, byte fillColor, boolean hasTypeOverride, byte typeValue)
  {
    this.hasSwap = true;
    this.swapFlag = hasSwap;
    this.swapValue = swapValue;
    this.hasFillColorOverride = hasFillColorOverride;
    this.fillColor = fillColor;
    this.hasTypeOverride = hasTypeOverride;
    this.typeValue = typeValue;
  }
  
  /**
   * Turns on the protection step. Each of the two flags is written only if its own has-flag is
   * true.
   */
  public final void setWrapAttributes(boolean hasLockedOverride, boolean lockedFlag, boolean hasHiddenOverride, boolean hiddenFlag)
  {
    this.hasProtectionOverride = true;
    this.hasLockedOverride = hasLockedOverride;
    this.lockedFlag = lockedFlag;
    this.hasHiddenOverride = hasHiddenOverride;
    this.hiddenFlag = hiddenFlag;
  }
  
  /**
   * Turns on the border step. Each side's boolean says whether that side's style and width are
   * written; applyBorderEdges chooses between outer and inner values by the cell's position.
   */
  public final void setBorderAttributes(boolean hasBorderOverrideLeft, byte borderLeftStyle, byte borderLeftWidth, boolean hasBorderOverrideTop, byte borderTopStyle, byte borderTopWidth, boolean hasBorderOverrideRight, byte borderRightStyle, byte borderRightWidth, boolean hasBorderOverrideBottom, byte borderBottomStyle, byte borderBottomWidth, boolean hasBorderOverrideV, byte borderVStyle, byte borderVWidth, boolean hasBorderOverrideH, byte hStyle, byte hWidth, boolean hasBorderOverrideDiag, byte diagColor, byte diagLine, boolean hasDiagStyle, byte diagStyle)
  {
    this.hasBorderOverride = true;
    this.borderLeftOn = hasBorderOverrideLeft;
    this.borderLeftStyle = borderLeftStyle;
    this.borderLeftWidth = borderLeftWidth;
    this.borderTopOn = hasBorderOverrideTop;
    this.borderTopStyle = borderTopStyle;
    this.borderTopWidth = borderTopWidth;
    this.borderRightOn = hasBorderOverrideRight;
    this.borderRightStyle = borderRightStyle;
    this.borderRightWidth = borderRightWidth;
    this.borderBottomOn = hasBorderOverrideBottom;
    this.borderBottomStyle = borderBottomStyle;
    this.borderBottomWidth = borderBottomWidth;
    this.borderInnerVOn = hasBorderOverrideV;
    this.borderInnerVStyle = borderVStyle;
    this.borderInnerVWidth = borderVWidth;
    this.borderInnerHOn = hasBorderOverrideH;
    this.borderInnerHStyle = hStyle;
    this.borderInnerHWidth = hWidth;
    this.hasDiagOn = hasBorderOverrideDiag;
    this.diagColor = diagColor;
    this.diagLine = diagLine;
    this.hasDiagStyle = hasDiagStyle;
    this.diagStyle = diagStyle;
  }
  
  /**
   * Sets the number format index written to every formatted cell.
   */
  public final void setFormatIndex(short in)
  {
    this.hasFormatIndex = true;
    this.formatIndex = in;
  }
  /**
   * fontSizeStep is not reset here. A step set earlier still wins, so the fontSize given here is
   * ignored until the step is zero again.
   */
  public final void setFontAttributes(boolean hasFontFamilyOverride, byte fontFamily, boolean hasFontNameOverride, String fontName, boolean hasFontSizeOverride, float fontSize, boolean hasFontStyleOverride, byte fontStyle, boolean hasUnderlineOverride, boolean underlineFlag, boolean hasStrikeOverride, boolean strikeFlag, boolean hasFontColorOverride, boolean fontColor, boolean hasScriptOverride, boolean scriptFlagA, boolean scriptFlagB)
  {
    this.hasFontOverride = true;
    this.hasFontFamilyOverride = hasFontFamilyOverride;
    this.fontFamily = fontFamily;
    this.hasFontNameOverride = hasFontNameOverride;
    this.fontName = fontName;
    this.hasFontSizeOverride = hasFontSizeOverride;
    this.fontSize = fontSize;
    this.hasFontStyleOverride = hasFontStyleOverride;
    this.fontStyle = fontStyle;
    this.hasUnderlineOverride = hasUnderlineOverride;
    this.underlineFlag = underlineFlag;
    this.hasStrikeOverride = hasStrikeOverride;
    this.strikeFlag = strikeFlag;
    this.hasFontColorOverride = hasFontColorOverride;
    this.fontColor = fontColor;
    this.hasScriptOverride = hasScriptOverride;
    this.scriptFlagA = scriptFlagA;
    this.scriptFlagB = scriptFlagB;
  }
  /**
   * Turns on a relative size change and leaves the other font overrides as they were.
   */
  public final void setFontSizeStep(byte fontSizeStep)
  {
    this.hasFontOverride = true;
    this.hasFontSizeOverride = true;
    this.fontSizeStep = fontSizeStep;
  }
  
  public final void setEnabled(boolean in)
  {
    this.enabled = in;
  }
  
  // Largest step below the given size, or the size itself if there is none.
  public static float roundDownToStep(float size)
  {
    // Scans from the last entry down and returns the first entry smaller than the size. For
    // example, with a table of 8, 10 and 12, a size of 10 gives 8, 11 gives 10, and 8 stays 8.
    short[] steps = SizeSteps.STEPS;
    int index = steps.length - 1;
    for (; index >= 0; index--) {
      if (size > steps[index]) {
        break;
      }
    }
    if (index == -1) {
      return size;
    }
    return steps[index];
  }
  
  // Smallest step above the given size, or the size itself if there is none.
  public static float roundUpToStep(float size)
  {
    // Scans from the first entry up and returns the first entry larger than the size. For example,
    // with a table of 8, 10 and 12, a size of 10 gives 12, 9 gives 10, and 12 stays 12.
    short[] steps = SizeSteps.STEPS;
    
    int index = 0;
    for (; index < steps.length; index++) {
      if (size < steps[index]) {
        break;
      }
    }
    if (index == steps.length) {
      return size;
    }
    return steps[index];
  }
  
  /**
   * The edge switches gate only the resets of neighbouring cells; they do not stop the outer
   * borders inside the range.
   */
  public final void setLeftEdgeEnabled(boolean in)
  {
    this.leftEdgeEnabled = in;
  }
  
  public final void setTopEdgeEnabled(boolean in)
  {
    this.topEdgeEnabled = in;
  }
  
  public final void setRightEdgeEnabled(boolean in)
  {
    this.rightEdgeEnabled = in;
  }
  
  public final void setBottomEdgeEnabled(boolean in)
  {
    this.bottomEdgeEnabled = in;
  }
  
  /**
   * Sets all four edge switches to the same value.
   */
  public final void setAllEdgesEnabled(boolean in)
  {
    setLeftEdgeEnabled(in);
    setTopEdgeEnabled(in);
    setRightEdgeEnabled(in);
    setBottomEdgeEnabled(in);
  }
  
  /**
   * Only the merged override is reset; every other pending change stays active.
   */
  public final void clearPending()
  {
    this.hasMergedOverride = false;
  }
  
  /**
   * These getters report the recorded border settings, not the state of any cell.
   */
  public final boolean isBorderLeftOn()
  {
    return this.borderLeftOn;
  }
  
  public final byte getBorderLeftWidth()
  {
    return this.borderLeftWidth;
  }
  
  public final byte getBorderLeftStyle()
  {
    return this.borderLeftStyle;
  }
  
  public final boolean isBorderTopOn()
  {
    return this.borderTopOn;
  }
  
  public final byte getBorderTopWidth()
  {
    return this.borderTopWidth;
  }
  
  public final byte getBorderTopStyle()
  {
    return this.borderTopStyle;
  }
  
  public final boolean isBorderRightOn()
  {
    return this.borderRightOn;
  }
  
  public final byte getBorderRightWidth()
  {
    return this.borderRightWidth;
  }
  
  public final byte getBorderRightStyle()
  {
    return this.borderRightStyle;
  }
  
  public final boolean isBorderBottomOn()
  {
    return this.borderBottomOn;
  }
  
  public final byte getBorderBottomWidth()
  {
    return this.borderBottomWidth;
  }
  
  public final byte getBorderBottomStyle()
  {
    return this.borderBottomStyle;
  }
  
  private void applyOverrides(CellFormat fmt)
  {
    if (this.hasShift) {
      if (this.shiftDelta == 0) {
        fmt.setIndent(this.shiftBase);
      } else {
        // The delta is added to the cell's current indent. For example, with a delta of 1, cells
        // with indents 0 and 3 become 1 and 4.
        fmt.setIndent(fmt.getIndent() + this.shiftDelta);
      }
    }
    if (this.hasHorizontalAlignOverride) {
      fmt.setHorizontalAlignment((byte) this.horizontalAlign);
    }
    if (this.hasRotationOverride) {
      fmt.setRotation(this.rotation);
    }
    if (this.hasMergedOverride) {
      fmt.setMerged(this.merged);
    }
    if (this.hasWrapTextOverride) {
      fmt.setWrapText(this.wrapText);
    }
    if (this.hasShrinkOverride) {
      fmt.setShrink(this.shrink);
    }
  }
  
  private void applySwapAndAlign(CellFormat fmt)
  {
    // Fill pattern 1 is special. When a format switches into or out of it, the foreground and
    // background colours are exchanged. The align value then goes to the foreground for pattern 1
    // and to the background otherwise, and the swap value to the other colour.
    byte oldType = fmt.getPattern();
    // A type override wins. Otherwise swapFlag turns a blank pattern (0) into pattern 1, and any
    // other pattern is kept.
    byte newType;
    if (this.hasTypeOverride) {
      newType = this.typeValue;
    }
    else if ((this.swapFlag) && (oldType == 0)) {
      newType = 1;
    } else {
      newType = oldType;
    }
    fmt.setPattern(newType);
    // For example, old pattern 0 with swapFlag set and no type override gives new pattern 1. The
    // colours are exchanged, fillColor then goes to the foreground and swapValue to the
    // background.
    boolean onOff = ((newType == 1) && (oldType != 1)) || ((newType != 1) && (oldType == 1));
    if (onOff)
    {
      short temp = fmt.getFillBackground();
      fmt.setFillBackground(fmt.getFillForeground());
      fmt.setFillForeground(temp);
    }
    if (this.hasFillColorOverride) {
      if (newType == 1) {
        fmt.setFillForeground(this.fillColor);
      } else {
        fmt.setFillBackground(this.fillColor);
      }
    }
    if (this.swapFlag) {
      if (newType == 1) {
        fmt.setFillBackground(this.swapValue);
      } else {
        fmt.setFillForeground(this.swapValue);
      }
    }
  }
  
  private void applyWrapAndHidden(CellFormat fmt)
  {
    if (this.hasLockedOverride) {
      fmt.setLocked(this.lockedFlag);
    }
    if (this.hasHiddenOverride) {
      fmt.setHidden(this.hiddenFlag);
    }
  }
  
  /**
   * A cell on the left edge gets the outer left border, and its right side gets the outer right if
   * it is also on the right edge, else the inner vertical. A right-edge cell gets the inner
   * vertical on its left, and interior cells get it on both sides. Top and bottom follow the same
   * rule. A side whose setting is off keeps its value.
   */
  private void applyBorderEdges(CellFormat fmt, boolean overrideLeft, boolean overrideTop, boolean overrideRight, boolean overrideBottom)
  {
    if (overrideLeft)
    {
      if (this.borderLeftOn)
      {
        fmt.setLeftStyle(this.borderLeftStyle);
        fmt.setLeftWidth(this.borderLeftWidth);
      }
      if (overrideRight)
      {
        if (this.borderRightOn)
        {
          fmt.setRightStyle(this.borderRightStyle);
          fmt.setRightWidth(this.borderRightWidth);
        }
      }
      else if (this.borderInnerVOn)
      {
        fmt.setRightStyle(this.borderInnerVStyle);
        fmt.setRightWidth(this.borderInnerVWidth);
      }
    }
    else if (overrideRight)
    {
      if (this.borderInnerVOn)
      {
        fmt.setLeftStyle(this.borderInnerVStyle);
        fmt.setLeftWidth(this.borderInnerVWidth);
      }
      if (this.borderRightOn)
      {
        fmt.setRightStyle(this.borderRightStyle);
        fmt.setRightWidth(this.borderRightWidth);
      }
    }
    else if (this.borderInnerVOn)
    {
      fmt.setLeftStyle(this.borderInnerVStyle);
      fmt.setLeftWidth(this.borderInnerVWidth);
      fmt.setRightStyle(this.borderInnerVStyle);
      fmt.setRightWidth(this.borderInnerVWidth);
    }
    if (overrideTop)
    {
      if (this.borderTopOn)
      {
        fmt.setTopStyle(this.borderTopStyle);
        fmt.setTopWidth(this.borderTopWidth);
      }
      if (overrideBottom)
      {
        if (this.borderBottomOn)
        {
          fmt.setBottomStyle(this.borderBottomStyle);
          fmt.setBottomWidth(this.borderBottomWidth);
        }
      }
      else if (this.borderInnerHOn)
      {
        fmt.setBottomStyle(this.borderInnerHStyle);
        
        fmt.setBottomWidth(this.borderInnerHWidth);
      }
    }
    else if (overrideBottom)
    {
      if (this.borderInnerHOn)
      {
        fmt.setTopStyle(this.borderInnerHStyle);
        fmt.setTopWidth(this.borderInnerHWidth);
      }
      if (this.borderBottomOn)
      {
        fmt.setBottomStyle(this.borderBottomStyle);
        fmt.setBottomWidth(this.borderBottomWidth);
      }
    }
    else if (this.borderInnerHOn)
    {
      fmt.setTopStyle(this.borderInnerHStyle);
      fmt.setTopWidth(this.borderInnerHWidth);
      fmt.setBottomStyle(this.borderInnerHStyle);
      fmt.setBottomWidth(this.borderInnerHWidth);
    }
    // Diagonal colour and line are written together, and the diagonal style is written on its own
    // flag.
    if (this.hasDiagOn)
    {
      fmt.setDiagonalColor(this.diagColor);
      fmt.setDiagonalLine(this.diagLine);
    }
    if (this.hasDiagStyle)
    {
      fmt.setDiagonalStyle(this.diagStyle);
    }
  }
  
  /**
   * Writes the recorded number format index when that change is active.
   */
  private void applyFormatIndex(CellFormat fmt)
  {
    if (this.hasFormatIndex) {
      fmt.setNumberFormatIndex(this.formatIndex);
    }
  }
  
  private void applyFontOverrides(FontFormat fmt)
  {
    if (this.hasFontNameOverride) {
      fmt.setFontName(this.fontName);
    }
    if (this.hasUnderlineOverride) {
      fmt.setUnderline(this.underlineFlag);
    }
    if (this.hasStrikeOverride) {
      fmt.setStrike(this.strikeFlag);
    }
    // With a step of 0 the absolute size is written. Otherwise the cell's current size moves one
    // table entry up or down through roundUpToStep or roundDownToStep.
    if (this.hasFontSizeOverride) {
      if (this.fontSizeStep == 0) {
        fmt.setFontSize(this.fontSize);
      } else if (this.fontSizeStep > 0) {
        fmt.setFontSize(roundUpToStep(fmt.getFontSize()));
      } else {
        fmt.setFontSize(roundDownToStep(fmt.getFontSize()));
      }
    }
    if (this.hasFontStyleOverride) {
      fmt.setFontStyle(this.fontStyle);
    }
    if (this.hasFontFamilyOverride) {
      fmt.setFamily(this.fontFamily);
    }
    if (this.hasFontColorOverride) {
      fmt.setFontColor(this.fontColor);
    }
    // Both script flags are written together, so one call cannot change only one of them.
    if (this.hasScriptOverride)
    {
      fmt.setScriptA(this.scriptFlagA);
      fmt.setScriptB(this.scriptFlagB);
    }
  }
}
