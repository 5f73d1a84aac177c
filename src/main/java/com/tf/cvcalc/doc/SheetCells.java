package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.PageFormat;
import com.tf.cvcalc.base.util.CellValueData;
import com.tf.cvcalc.base.util.EntryArray;
import com.tf.cvcalc.base.util.IndexRange;

/**
 * An array of cell entries for a single sheet.
 */
public class SheetCells extends EntryArray {
    /** Empty cell entry */
    protected static final EmptyCell EMPTY_CELL = new EmptyCell((short)0);
    
    /** Stores format information for the cells. **/
    private FlaggedCell formats;
    /** Sheet where these cells belong to. */
    private Sheet book;
    
    /**
     * Constructs a new SheetCells object.
     * @param book the sheet which has these cells
     * @param height the default row height
     * @param formatIndex the format index of the row
     * @param initDefault flag passed to the cell format
     */
    public SheetCells(Sheet book, short height, short formatIndex, boolean initDefault) {
        // formats must exist before setInitDefault is called on it.
        this.formats = new FlaggedCell(height,formatIndex);
        this.book = book;
        formats.setInitDefault(initDefault);
    }
    
    /**
     * Constructor for cloning.
     * @param srcSheetCells source SheetCells to be copied from
     */
    protected SheetCells(SheetCells srcSheetCells) {
        this.book = srcSheetCells.book;
        // The sheet is shared and the formats are copied. Cell entries are not copied here; clone
        // adds them through copyTo.
        this.formats = new FlaggedCell((srcSheetCells.formats));
        
    }
    
    /**
     * Get a cell entry at a certain index
     * @param index the index of the desired cell, 0 based
     * @return The cell entry at index, or the empty cell if there isn't one
     */
    public final CellValueData getCell(int index) {
        // entries holds only the rows from range start to range end, so a row maps to
        // entries[index - start]. For example, with range 10..14, row 12 reads entries[2]. The
        // contains check keeps that subscript inside the array. Rows outside the range, and null
        // slots, return EMPTY_CELL.
        if ((this.entries.length > 0) &&
                (range.contains(index,index)) && (this.entries[index-range.getStart()] != null)) {
            return this.entries[index-range.getStart()];
        }
        return EMPTY_CELL;
    }
    
    /**
     * Set a cell entry at a certain index
     * @param index Index to set the cell at (0 based)
     * @param cell The cell to set; the empty cell is stored as null
     */
    public final void setCell(int index, CellValueData cell) {
        // The shared EMPTY_CELL is never stored, so a null slot in entries is the only form an
        // empty cell takes.
        if (cell == EMPTY_CELL) {
            cell = null;
        }
        super.setCell(index, cell);
    }
    
    /**
     * Returns column format information for this array of cells.
     * @return column format information for this array of cells
     */
    public final FlaggedCell getFormats() {
        return this.formats;
    }
    
    /**
     * Return the sheet that holds these cells.
     * @return the sheet that holds these cells
     */
    protected final Sheet getBook() {
        return this.book;
    }
    
    /**
     * Finds the last row, after the start of the range, whose cell entry is not default.
     * @return index of that row. Returns 0 if there is none.
     */
    public final int findLastVisibleRow() {
        // The loop stops before it checks the range start and never checks row 0. A non-default
        // cell at either row also returns 0. For example, with range 5..9 and only row 5
        // non-default, the result is 0.
        for (int i=getRange().getEnd(); i>0; i--) {
            if (i <= getRange().getStart()) {
                return 0;
            }
            if (!getCell(i).isDefault()) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Returns whether or not all cells in the sheet are empty or default.
     * @return whether or not all cells in the sheet are empty or default.
     */
    public final boolean isWholeSheetHidden() {
        // A cell counts as hidden if it is empty or if it is default.
        return isRangeHidden(getRange().getStart(), getRange().getEnd());
    }
    
    /**
     * Returns whether or not all cells in a range of rows are empty or default.
     * @param startRow Start of the range (Inclusive).
     * @param endRow End of the range (Inclusive).
     * @return whether or not all cells in a range of rows are empty or default.
     */
    public final boolean isRangeHidden(int startRow, int endRow) {
        // Rows outside the range read as EMPTY_CELL and count as hidden, so this loop needs no
        // clamping.
        for (int i=startRow; i<=endRow; i++) {
            if (!getCell(i).isEmpty() && !getCell(i).isDefault()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns whether or not all cells in a sheet are empty
     * @return whether or not all cells in a sheet are empty
     */
    public final boolean isWholeSheetEmpty() {
        return isRangeEmpty(getRange().getStart(), getRange().getEnd());
    }
    
    /**
     * Returns whether or not there is non-default format for the cells in a sheet.
     * @return whether or not there is non-default format for the cells in a sheet.
     */
    public final boolean hasVisibleFormattingInSheet() {
        return hasNonDefaultFormat(getRange().getStart(), getRange().getEnd());
    }
    
    /**
     * Checks whether there is non-default format for these cells by comparing
     * each cell's style with the style at index 0.
     * @param startRow Start row of the range (Inclusive).
     * @param endRow End row of the range (Inclusive).
     * @return whether or not there is non-default format for these cells.
     */
    private boolean hasNonDefaultFormat(int startRow, int endRow) {
        // The bounds are clamped to the stored range. If the rows lie wholly outside it, the loop
        // does not run and the result is false.
        int start = Math.max(this.getRange().getStart(), startRow);
        int end = Math.min(this.getRange().getEnd(), endRow);
        
        for (int i=start; i<=end; i++) {
            if (getCell(i).isEmpty()) {
                continue;
            }
            
            // A non-default cell counts as formatted immediately. Only default cells have their
            // style compared with style 0.
            if (!getCell(i).isDefault()) {
                return true;
            }
            
            Workbook book = this.book.getWorkbook();
            PageFormat pageFmt = book.getPageFormat();
            
            // default
            CellFormat format0 = pageFmt.get(0);
            
            // cell format
            CellFormat format = pageFmt.get(getCell(i).getFormatIndex());
            
            {
                if (format.getFillBackground() != format0.getFillBackground()) {
                    return true;
                }
            }
            
            {
                if (format.getRightBorderStyle() != format0.getRightBorderStyle()
                        || format.getBottomBorderStyle() != format0.getBottomBorderStyle()) {
                    return true;
                }
            }
            
            {
                if (book.getFormatSettings().get(format.getFontIndex()).getUnderline()
                        != book.getFormatSettings().get(format0.getFontIndex()).getUnderline()) {
                    return true;
                }
            }
            
            {
                if (book.getFormatSettings().get(format.getFontIndex()).isStrikeout()
                        != book.getFormatSettings().get(format0.getFontIndex()).isStrikeout()) {
                    return true;
                }
            }
            
            {
                if (format.isWrapText() != format0.isWrapText()) {
                    return true;
                }
            }
            
            {
                if (format.getVerticalAlignment() != format0.getVerticalAlignment()
                        || format.getHorizontalAlignment() != format0.getHorizontalAlignment()) {
                    return true;
                }
            }
            
            {
                if ((format.getRotation() != format0.getRotation()) || (format.getIndent() != format0.getIndent()) ||
                        (format.isShrinkToFit() != format0.isShrinkToFit())) {
                    return true;
                }
            }
            
            {
                // A protected style always counts as formatting, whatever style 0 holds.
                if (format.isLocked()) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns whether or not all cells in a range of rows are empty
     * @param startRow Start of the range (Inclusive).
     * @param endRow End of the range (Inclusive).
     * @return whether or not all cells in a range of rows are empty
     */
    public final boolean isRangeEmpty(int startRow, int endRow) {
        // The bounds are clamped to the stored range. Rows outside it are empty by definition, so
        // a range wholly outside returns true.
        int start = Math.max(this.getRange().getStart(), startRow);
        int end = Math.min(this.getRange().getEnd(), endRow);
        
        for (int i=start; i<=end; i++) {
            if (!getCell(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns a clone of this object.
     * @see java.lang.Object#clone()
     * @return a copy of this object
     */
    @Override
    public Object clone() {
        // The copy constructor copies the sheet and the formats. copyTo then copies the entries
        // into the new object.
        SheetCells newObj = new SheetCells(this);
        this.copyTo(newObj);
        return newObj;
    }
    
    /**
     * Sets the style with policy on the specified row.
     * @param row style flags
     * @param styleIndex the index of the style to apply
     * @param rangeSet the range to apply the style to
     * @return the result of applying the style
     */
    public final EntryArray setStyleWithPolicy(int row,
            short styleIndex, IndexRange rangeSet) {
        // For the whole range, the style is recorded in formats before the cells are styled.
        if (rangeSet.isWholeRange()) {
            this.formats.mergeWith(row, styleIndex);
            return setStyle(row, styleIndex);
        } else {
            return super.setStyleWithPolicy(row, this.formats.getValueB(), rangeSet);
        }
    }
    
    /**
     * Applies a style to the cells of this array.
     * @param row style flags
     * @param styleIndex the index of the style to apply
     * @return null if the style can be applied, otherwise this object
     */
    public EntryArray setStyle(int row, short styleIndex) {
        // Bit 2 of the flags widens the pass when the row info has no such style. The pass then
        // covers the union of this array's range and the row info's rows. For example, a range of
        // 5..9 with row info rows 2..12 styles rows 2..12.
        if ((row & 2) == 2 && !book.getRowInfo().hasStyle(styleIndex)) {
            return setStyleRange(row, styleIndex,
                    Math.min(range.getStart(), book.getRowInfo().getFirstIndex()),
                    Math.max(range.getEnd(), book.getRowInfo().getLastIndex()));
        } else {
            return setStyleRange(row, styleIndex, range.getStart(), range.getEnd());
        }
    }
    
    /**
     * Method implementation for setStyle
     * @param row style flags
     * @param styleIndex the index of the style to apply
     * @param startRow start of the range (Inclusive)
     * @param endRow end of the range (Inclusive)
     * @return null if the style can be applied, otherwise this object
     */
    protected final EntryArray setStyleRange(int row, short styleIndex,
            int startRow, int endRow) {        
        
        for (int i=startRow; i<=endRow; i++) {
            CellValueData cell = this.getCell(i);
            
            OutlineCell cLevel = book.getRowInfo().findEntry(i);
            
            if (cell.isEmpty()) {
                // An empty row gets a cell only when bit 2 is set and either the style is non-zero
                // or the row has a non-zero outline level. Otherwise the row stays empty.
                if ((row & 2) == 2 && (styleIndex != 0 || (cLevel != null && cLevel.getLevel() != 0))) {
                    setCell(i, createDefaultCell());
                }
            } else {
                // Whatever applyStyle returns replaces the cell. If it returns EMPTY_CELL, setCell
                // turns it into a null slot.
                setCell(i, cell.applyStyle(row, styleIndex, (cLevel != null && cLevel.getLevel() != 0)));
            }
        }
        
        trim();
        
        // A null return means both the base array and the formats can take this style. Otherwise
        // this object is returned.
        if (this.canApplyStyle(styleIndex)) {
            return null;
        } else {
            return this;
        }
    }
    
    /**
     * Returns whether or not this column can apply a new style.
     * @param styleIndex The index of the new style to apply
     * @return whether or not this column can apply a new style
     */
    public final boolean canApplyStyle(short styleIndex) {
        return super.canApplyStyle(styleIndex) && this.formats.matchesValue(styleIndex);
    }
    
    /**
     * Set default style for all cells.
     * @param styleIndex Index of the new default style
     */
    protected final void setDefaultStyle(short styleIndex) {
        this.formats.setValueB(styleIndex);
    }
    
    /**
     * Creates the default cell entry. Subclasses may override this
     * method to return another cell entry type.
     * @return the default cell entry
     */
    protected CellValueData createDefaultCell() {
        // The default cell carries style 0 and this sheet's workbook.
        return new CellEntry(this.book.getWorkbook(), (short)0);
    }
    
    /**
     * Get the contents of a cell
     * @param idx the index of the cell for which the value is to be returned
     * @return the value object of the cell
     */
    final Object getValueObject(int idx) {
        return getCell(idx).getObjectValue();
    }
    
    /**
     * Get the contents of a cell
     * @param idx the index of the cell for which the value is to be returned
     * @return the string value of the cell
     */
    final String getStringValue(int idx) {
        return this.getCell(idx).getStringValue();
    }
    
    /**
     * Get the width of a cell
     * @param idx the index of the cell for which the value is to be returned
     * @return the width of the cell
     */
    public int getCellWidth(int idx) {
        return this.getCell(idx).getWidth();
    }
    
    /**
     * Get the text of a cell.
     * @param idx the index of the cell for which the value is to be returned
     * @return the text of the cell
     */
    public String getCellText(int idx) {
        return this.getCell(idx).getStringValue();
    }
    
    /**
     * Returns the cell contents as a byte
     * @param idx the index of the cell for which the byte value is to be returned
     * @return the byte value
     */
    public byte getByteValue(int idx) {
        return this.getCell(idx).getByteValue();
    }
    
    /**
     * Returns the cell contents as a boolean
     * @param idx the index of the cell for which the boolean value is to be returned
     * @return the boolean value
     */
    public boolean getBooleanValue(int idx) {
        return this.getCell(idx).isRangeValue();
    }
    
    /**
     * Returns the cell contents as an array of bytes
     * @param idx the index of the cell for which the bytes value is to be returned
     * @return the bytes value
     */
    public byte[] getBytesValue(int idx) {
        return getCell(idx).getBytesValue();
    }
    
    /**
     * Reset the default style and apply it to all cells. This method does not
     * check style merge policy. It means that the style is superseded.
     * @param styleIndex new style index
     */
    protected final void resetStyle(short styleIndex) {
        // The new default must be set first, because clearCellRange reads
        // formats.getDefaultStyle() to restyle the non-default cells.
        this.formats.setValueB(styleIndex);
        this.clearCellRange(this.range.getStart(), this.range.getEnd());
    }
    
    /**
     * Clears the non-empty cells inside the given range.
     * @param excludedRangeSet range whose cells are cleared.
     */
    protected void clearCells(IndexRange excludedRangeSet) {
        // The cells inside the given range are the ones cleared, despite the parameter name. The
        // range is clamped to the stored rows.
        int start = Math.max(this.range.getStart(), excludedRangeSet.getStart());
        int end = Math.min(this.range.getEnd(), excludedRangeSet.getEnd());
        for (int i=start; i<=end; i++) {
            if (!getCell(i).isEmpty()) {
                setCell(i, null);
            }
        }
        trim();
    }
    
    /**
     * Clears the non-empty cells inside the first range, except those inside
     * the second range.
     * @param excludedRangeSet range whose cells are cleared.
     * @param clearRangeSet range whose cells are kept, or null.
     */
    protected void clearCellsExcept(IndexRange excludedRangeSet, IndexRange clearRangeSet) {
        int start = Math.max(this.range.getStart(), excludedRangeSet.getStart());
        int end = Math.min(this.range.getEnd(), excludedRangeSet.getEnd());
        for (int i=start; i<=end; i++) {
            // A null second range keeps nothing, so every non-empty cell in the first range is
            // cleared.
            if (clearRangeSet != null) {
                if (clearRangeSet.contains(i, i)) {
                    continue;
                }
            }
            if (!getCell(i).isEmpty()) {
                setCell(i, null);
            }
        }
        trim();
    }
    
    /**
     * Set a style of a cell entry at a certain index
     * @param index the index of the cell for which the desired style is to be set
     * @param styleIndex the index of the style to set
     */
    protected final void setCellStyle(int index, short styleIndex) {
        // A cell is never stored just to hold the default style. A default cell is removed, and
        // any other cell is set to the default.
        if (styleIndex == this.formats.getValueB()) {
            this.clearCellRange(index, index);
        } else {
            CellValueData cell = this.getCell(index);
            
            if (cell.isEmpty()) {
                this.setCell(index, new CellEntry(this.book.getWorkbook(), styleIndex));
            } else {
                cell.setFormatIndex(styleIndex);
            }
        }
    }
    
    // Default cells are removed, other cells get the default style.
    private void clearCellRange(int start, int end) {
        // There is no clamping here. Rows outside the range read as EMPTY_CELL and are skipped.
        for (int i=start; i<=end; i++) {
            CellValueData cell = this.getCell(i);
            if (cell.isEmpty()) {
                continue;
            } else if (cell.isDefault()) {
                this.setCell(i, null);
            } else {
                cell.setFormatIndex(this.formats.getValueB());
            }
        }
        trim();
    }
    
    /**
     * Set a style of cells in the specified range.
     * @param range range to which the given style will be applied
     * @param styleIndex the index of the style to set
     */
    protected final void setRangeStyle(IndexRange range, short styleIndex) {
        int endRow = range.getEnd();
        for (int i=range.getStart(); i<=endRow; i++) {
            this.setCellStyle(i, styleIndex);
        }
    }
    
    // Sets the style of each cell from start to end, as setCellStyle does for one.
    protected final void setFormatRange(int start, int end, short styleIndex) {
        setRangeStyle(new IndexRange(start, end), styleIndex);
    }
    
    /**
     * Set a number value of a cell entry at a certain index
     * @param index the index of the cell value to be set
     * @param value the numeric value
     * @param styleIndex the index of the cell style
     */
    protected final void setNumber(int index, double value, short styleIndex) {
        CellValueData cell = this.getCell(index);
        
        // Only a non-formula number cell of kind 33 is updated in place. Any other entry is
        // replaced by a new NumberCell.
        if (!cell.isArrayValue() && cell.isStringValue() &&
                cell.getTypeCode() == 
                    33    ) {
            cell.setDoubleValue(value, styleIndex);
        } else {
            if (cell.isArrayValue()) {
                // The formula cell is released before setCell drops it. releaseCell does nothing
                // here and exists for subclasses.
                this.releaseCell((CellValue)cell);
            }
            this.setCell(index, new NumberCell(this.book.getWorkbook(), value, styleIndex));
        }
    }
    
    /**
     * Set an integer value of a cell entry at a certain index
     * @param index the index of the cell value to be set
     * @param sstIndex the integer value to set
     * @param styleIndex the index of the cell style
     */
    protected final void setInteger(int index, int sstIndex, short styleIndex) {
        CellValueData cell = this.getCell(index);
        
        // This follows the same pattern as setNumber. Only a non-formula shared-string cell is
        // reused, and a formula cell is released before it is replaced.
        if (!cell.isArrayValue() && cell.isErrorValue()) {
            cell.setIntFormat(sstIndex, styleIndex);
        } else {
            if (cell.isArrayValue()) {
                this.releaseCell((CellValue)cell);
            }
            this.setCell(index, new SharedStringCell(this.book.getWorkbook(), sstIndex, styleIndex));
        }
    }
    
    /**
     * Set a boolean value of a cell entry at a certain index
     * @param index the index of the cell value to be set
     * @param value the value to set
     * @param styleIndex the index of the cell style
     */
    protected final void setBoolean(int index, boolean value, short styleIndex) {
        CellValueData cell = this.getCell(index);
        
        // Only a non-formula boolean cell is reused. A formula cell is released before it is
        // replaced.
        if (!cell.isArrayValue() && cell.isFormulaValue()) {
            cell.setBooleanValue(value, styleIndex);
        } else {
            if (cell.isArrayValue()) {
                this.releaseCell((CellValue)cell);
            }
            this.setCell(index, new BoolCell(this.book.getWorkbook(), value, styleIndex));
        }
    }
    
    /**
     * Set a byte value of a cell entry at a certain index
     * @param index the index of the cell value to be set
     * @param value the value to set
     * @param styleIndex the style of the cell
     */
    protected final void setByte(int index, byte value, short styleIndex) {
        CellValueData cell = this.getCell(index);
        
        // Only a non-formula byte cell is reused. A formula cell is released before it is
        // replaced.
        if (!cell.isArrayValue() && cell.isBlankValue()) {
            cell.setByteValue(value, styleIndex);
        } else {
            if (cell.isArrayValue()) {
                this.releaseCell((CellValue)cell);
            }
            this.setCell(index, new ByteCell(this.book.getWorkbook(), value, styleIndex));
        }
    }
    
    /**
     * Sets a binary value to this cell.
     * @param type Cell type
     * @param length Value length
     * @param index Cell index
     * @param value Binary value
     * @param formula Binary formula
     * @param flags Cell flags
     * @param anchor Anchor index
     */
    protected void setBinaryValue(int type, int length, int index,
            byte[] value, long formula, byte flags, short anchor) {
        CellValueData cell = this.getCell(index);
        
        // A formula cell is released and then updated in place. Any other entry, including an
        // empty one, is replaced by a new CellValue.
        if (cell.isArrayValue()) {
            this.releaseCell((CellValue)cell);
            cell.setBinaryValue(type, length, index, value, formula,
                    flags, anchor);
        } else {
            this.setCell(index, new CellValue(this.book.getWorkbook(), value, formula,
                    flags, anchor));
        }
    }
    
    /**
     * Sets a string value to this cell.
     * @param type Cell type
     * @param length Value length
     * @param index Cell index
     * @param value String value
     * @param strRPN String RPN
     * @param flags Cell flags
     * @param anchor Anchor index
     */
    protected void setStringValue(int type, int length, int index,
            byte[] value, String strRPN, byte flags, short anchor) {
        CellValueData cell = this.getCell(index);
        
        // A formula cell is released and updated in place. Any other entry is replaced by a new
        // CellValue.
        if (cell.isArrayValue()) {
            this.releaseCell((CellValue)cell);
            cell.setStringValue(type, length, index, value, strRPN,
                    flags, anchor);
        } else {
            this.setCell(index, new CellValue(this.book.getWorkbook(), value, strRPN,
                    flags, anchor));
        }
    }
    
    /**
     * Sets a cell when the cell entry is neither null nor empty;
     * otherwise sets the empty cell.
     * @param index Cell index to set the cell entry to
     * @param cell Cell entry or null to set in the cell at the specified index
     */
    protected final void setCellIfNonEmpty(int index, CellValueData cell) {
        // Null and empty entries both become EMPTY_CELL, which setCell stores as null.
        if ((cell == null) || cell.isEmpty()) {
            this.setCell(index, EMPTY_CELL);
        } else {
            this.setCell(index, cell);
        }
    }
    
    /**
     * Releases the value held by the cell entry. Does nothing by default.
     * @param cell Cell entry to release
     */
    protected void releaseCell(CellValue cell) {
    }
    
    /**
     * Copies a cell value.
     * @param cell Cell entry to copy
     * @return A new object that has the same value
     */
    protected FormatProperty copyCell(CellValueData cell) {
        // The entry must be a CellValue, or the cast throws ClassCastException.
        CellValue srcCell = (CellValue)cell;
        return new CellValue(this.book.getWorkbook(), srcCell.getBytesValue(),
                srcCell.getRawBits(), srcCell.getFlags(), srcCell.getFormatIndex());
    }
    
    /**
     * Returns the kind of the cell entry at the specified index.
     * @param index Cell index
     * @return the kind of the cell, or 0 if the cell is empty
     */
    public final short getCellStyle(int index) {
        // This returns the cell's kind, not its style index, and returns 0 for an empty row.
        return this.getCell(index).isEmpty() ?
            (short)0 : this.getCell(index).getTypeCode();
    }
    
    /**
     * Check if the default cell entry
     * @param index Cell index to check
     * @return true if the cell is default, false if not
     */
    public final boolean isDefaultCell(int index) {
        return this.getCell(index).isDefault();
    }
    
    /**
     * Checks whether the cell entry at the index holds a number.
     * @param index Cell index to check
     * @return true if the cell holds a number
     */
    public final boolean isNumberCell(int index) {
        return this.getCell(index).isStringValue();
    }
    
    /**
     * Checks whether the cell entry at the index holds a shared string.
     * @param index Cell index to check
     * @return true if the cell holds a shared string
     */
    public final boolean isTextCell(int index) {
        return this.getCell(index).isErrorValue();
    }
    
    /**
     * Checks whether the cell entry at the index holds a boolean.
     * @param index Cell index to check
     * @return true if the cell holds a boolean
     */
    public final boolean isBooleanCell(int index) {
        return this.getCell(index).isFormulaValue();
    }
    
    /**
     * Checks whether the cell entry at the index holds a byte value.
     * @param index Cell index to check
     * @return true if the cell holds a byte value
     */
    public final boolean isErrorCell(int index) {
        return this.getCell(index).isBlankValue();
    }
    
    /**
     * Checks whether the cell entry at the index holds a formula.
     * @param index Cell index to check
     * @return true if the cell holds a formula
     */
    public final boolean isFormulaCell(int index) {
        return this.getCell(index).isArrayValue();
    }
    
    /**
     * Returns cell contents as a char array.
     * @param index the index of the cell for which the char array is to be returned
     * @return the char array
     */
    public final char[] getCharValues(int index) {
        return this.getCell(index).getFormattedChars();
    }
    
    /**
     * Sets a book to the context of these cells.
     * @param book Sheet that holds the context of these cells
     */
    public void setBook(Sheet book) {
        // rebindBook runs before the assignment because it compares against the old book's
        // workbook. A null argument skips rebinding and just stores null.
        if (book != null) {
            this.rebindBook(book);
        }
        this.book = book;
    }
    
    /**
     * Rebinds the book.
     * If the workbook differs from the current one, rebinds the workbook
     * in the formats and in each non-empty cell entry.
     * @param currentBook Sheet to rebind to
     */
    protected void rebindBook(Sheet currentBook) {
        // When the workbook is the same, nothing needs rebinding. An unbound row has no old
        // workbook for its row format, which stays; its cell entries still hold theirs.
        if (this.book != null && this.book.getWorkbook() == currentBook.getWorkbook()) {
            return;
        }
        
        if (this.book != null) {
            this.getFormats().shiftIndex(this.book.getWorkbook(),
                    currentBook.getWorkbook());
        }
        
        // rebinds a book in each cell entry which has book context.
        for (int i=this.range.getStart(); i<=this.range.getEnd(); i++) {
            // entries is read directly rather than through getCell, so empty rows appear as null.
            // Every stored entry must be a FormatProperty for this cast to succeed.
            FormatProperty cell = (FormatProperty)this.entries[i-this.range.getStart()];
            if (cell == null || cell.isEmpty()) {
                continue;
            }
            cell.setBook(currentBook.getWorkbook());
        }
    }
    
    public String toString() {
        
        // String.valueOf turns null formats into "null" instead of throwing.
        return String.valueOf(this.formats);
    }
}
