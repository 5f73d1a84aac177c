/*
 * Keeps a list of cell ranges tied to one sheet index, on top of RangeArray's storage, and answers
 * intersection, containment and flag queries over them. Region-to-region tests such as overlaps
 * first require equal sheet indices, then look for any pair of intersecting ranges. fromBytes and
 * toBytes3d convert between a region and a length-prefixed byte array of formula tokens, in which
 * token 16 follows the second and every later reference. The sorted* methods build a new region
 * through exportTo and sort it with one of four comparators that are created on first use and
 * shared by all instances.
 */
package com.tf.cvcalc.doc;

import java.util.Arrays;

import com.tf.cvcalc.doc.formula.FormulaTokenKinds;
import com.tf.cvcalc.doc.formula.FormulaWriter;

/**
 * A list of cell ranges that belong to a sheet.
 */
public class CellRegion extends RangeArray implements Region {
    /**
     * Each comparator stays null until its matching get* helper below first needs it, then the
     * same instance is reused for every later sort.
     */
    private static PositionComparator ROW_ORDER = null;
    private static ColumnOrderComparator    COLUMN_ORDER = null;
    private static ReverseRowOrderComparator    REVERSE_ROW_ORDER = null;
    private static java.util.Comparator    REVERSE_COLUMN_ORDER = null;
    /**
     * Stays 0 when the no-argument constructor is used, until setSheet or setSheetAndItems assigns
     * it.
     */
    private int      sheetIndex;

    /**
     * Creates a new empty CellRegion.
     */
    public CellRegion() {
        super();
    }

    /**
     * Creates a single-element list with a cell that
     * belongs to the given sheet.
     * @param sheetIndex the sheet where the cell belongs to.
     * @param startRow  row of the cell.
     * @param startCol  column of the cell.
     */
    public CellRegion(int sheetIndex, int startRow, int startCol) {
        super();
        this.sheetIndex = sheetIndex;
        setCell(startRow, startCol);
    }

    /**
     * Creates a single-element list with a new range that
     * belongs to the given sheet.
     * @param sheetIndex the sheet where the cell range belongs to.
     * @param startRow  start row of the cell range.
     * @param startCol  start column of the cell range.
     * @param endRow    end row of the cell range.
     * @param endCol    end column of the cell range.
     */
    public CellRegion(int sheetIndex, int startRow, int startCol, int endRow, int endCol) {
        super();
        this.sheetIndex = sheetIndex;
        setArea(startRow,startCol,endRow,endCol);
    }

    /**
     * Creates a single-element list with a new range that
     * belongs to the given sheet.
     * @param sheetIndex the sheet where the cell range belongs to.
     * @param range the range whose bounds are copied.
     */
    public CellRegion(int sheetIndex, CellRange range) {
        super();
        this.sheetIndex = sheetIndex;
        // Only the four bounds are read from range and passed to setArea as ints, so later changes
        // to that object do not reach this region.
        setArea(range.getFirstRow(),range.getFirstColumn(),
                range.getLastRow(),range.getLastColumn());
    }

    /**
     * Creates a new CellRegion from a sheet index and its ranges.
     * @param sheetIndex the sheet where the ranges belong to.
     * @param ranges the ranges.
     */
    public CellRegion(int sheetIndex, CellRange[] ranges) {
        super(ranges);
        this.sheetIndex = sheetIndex;
    }

    public final boolean hasMergedItem() {
        // Walks from the last range back to the first and stops at the first merged one; an empty
        // region yields false.
        for (int i = size()-1; i > -1; i--) {
            if (getRange(i).isMerged()) {
                return true;
            }
        }
        return false;
    }

    public void setSheetAndItems(int sheetIndex, CellRange[] ranges) {
        this.sheetIndex = sheetIndex;
        super.setRanges(ranges);
    }

    public final int getSheet() {
        return this.sheetIndex;
    }

    public final void setSheet(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public final boolean isInSheetRange(int sheetIndex, int row, int col) {
        // Both conditions must hold, so a cell inside one of the ranges but asked for on another
        // sheet gives false.
        return this.sheetIndex == sheetIndex && super.containsCell(row,col);
    }

    /**
     * Checks ranges 0 to size()-1 in order and stops at the first one whose hasFlag(flag) is true;
     * with no ranges the result is false.
     */
    public final boolean anyItemHasFlag(int flag) {
        CellRange[] rs = super.getRanges();
        int j = size();
        for (int i=0; i < j; i++) {
            if (rs[i].hasFlag(flag)) {
                return true;
            }
        }
        return false;
    }

    public final boolean anyItemHasColor(int color) {
        CellRange[] rs = super.getRanges();
        int j = size();
        for (int i=0; i < j; i++) {
            if (rs[i].hasFlag(color)) {
                return true;
            }
        }
        return false;
    }

    public Object clone() {
        // Each range is cloned one by one and the sheet index is carried over, so the new region
        // is built from its own range objects.
        CellRange[] srcItems = super.getRanges();
        CellRange[] destItems = new CellRange[srcItems.length];
        for (int ii=0; ii < srcItems.length; ii++) {
            destItems[ii] = (CellRange)srcItems[ii].clone();
        }

        return new CellRegion(this.sheetIndex, destItems);
    }

    public final boolean overlaps(CellRegion other) {
        // A null region never overlaps anything, which also lets overlapsAny pass over null
        // entries.
        if (other == null) {
            return false;
        }

        // Regions on different sheets never overlap, whatever their coordinates; on the same sheet
        // one intersecting pair of ranges is enough.
        if (other.getSheet() == this.sheetIndex) {
            for (int i=other.size()-1; i>-1; i--) {
                if (hasMatchingItem(other.getRange(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries each region from last to first with overlaps and returns as soon as one matches.
     */
    public final boolean overlapsAny(CellRegion[] regions) {
        for (int i=regions.length-1; i>-1; i--) {
            if (this.overlaps(regions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when item intersects any range here on the same sheet; item does not have to lie fully
     * inside a range.
     */
    public boolean containsItem(int sheetIndex, CellRange item) {
        if (sheetIndex == this.sheetIndex) {
            return hasMatchingItem(item);
        }
        return false;
    }

    /**
     * Shared by overlaps and containsItem: scans from the last range to the first and returns on
     * the first range that intersects item.
     */
    private boolean hasMatchingItem(CellRange item) {
        for (int i=size()-1; i>-1; i--) {
            if (getRange(i).intersects(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object o) {
        // Only the sheet indices are compared here and the ranges are left to RangeArray.equals,
        // so identical ranges on different sheets make unequal regions.
        return (o instanceof CellRegion &&
            ((CellRegion)o).getSheet() == this.getSheet()) ?
                super.equals(o) : false;
    }

    /**
     * Inverts the first row and column flags of every range that is
     * found in the filter list of the sheet.
     * @param book workbook
     */
    public final void toggleBorders(Workbook book) {
        // Only ranges that the sheet's filter list finds through indexOf are changed; the others
        // keep their flags.
        FilterList filters = book.getSheet(this.sheetIndex).getFilters();

        int j = size();
        CellRange[] rs = super.getRanges();
        for(int i=0;i<j;i++) {
            CellRange range = rs[i];
            if(filters.indexOf(range) != -1) {
                // Row and column values stay the same; only the relative flags of the first row
                // and the first column are inverted.
                range.setFirstCell(!range.isFirstRowRelative(),range.getFirstRow(),!range.isFirstColumnRelative(),range.getFirstColumn());
            }
        }
    }

    /**
     * Updates the sheet index after a sheet moved from srcSheet to destSheet.
     */
    public final void shiftSheet(int srcSheet, int destSheet) {
        // Only regions whose sheet lies between srcSheet and destSheet, both included, are
        // changed. Example: moving sheet 1 to 4 sets a region on sheet 1 to 4 and moves one on
        // sheet 3 to 2; moving 4 to 1 moves a region on sheet 2 to 3. A region on sheet 6 is left
        // alone.
        if(this.getSheet() >= Math.min(srcSheet,destSheet) &&
            this.getSheet() <= Math.max(srcSheet,destSheet)) {
            if(this.getSheet() == srcSheet) {
                this.setSheet(destSheet);
            } else {
                if (srcSheet > destSheet) {
                    this.setSheet(this.getSheet() + 1);
                } else {
                    this.setSheet(this.getSheet() - 1);
                }
            }
        }
    }

    /**
     * Parses a region from formula tokens.
     * @return the region, or null if the tokens are not a list of references
     */
    public static final CellRegion fromBytes(Workbook book, byte[] ranges) {
        FormulaWriter reader = new FormulaWriter(book, ranges);
        // The first two bytes hold the token length, so the tokens end at that length plus 2,
        // counted from the start of the array.
        int limit = reader.readShort() + 2;

        boolean  parenFound = false;
        boolean  isUnion = true;
        int      numAreas = 1;
        // The leading token must be a 3D reference, a 3D area or a memory-function token,
        // otherwise null is returned. After a memory-function token numAreas starts at 0, because
        // the reference that follows it is counted in the loop below.
        byte       probe = reader.readByte();
        if(FormulaTokenKinds.isRef3d(probe)) {
            reader.skip(10);
        } else {
            if (FormulaTokenKinds.isArea3d(probe)) {
                reader.skip(18);
            } else if (FormulaTokenKinds.isMemFunc(probe)) {
                reader.readShort();
                numAreas = 0;
            } else
                return null;
        }

        // first pass: validate the tokens and count the areas
        while(reader.getPosition() < limit) {
            byte nextTok = reader.readByte();
            if (FormulaTokenKinds.isRef3d(nextTok) ||
                FormulaTokenKinds.isArea3d(nextTok)) {
                parenFound = true;
                isUnion = false;
                if (FormulaTokenKinds.isRef3d(nextTok)) {
                    reader.skip(10);
                } else {
                    reader.skip(18);
                }
                numAreas++;
            } else if (nextTok == 16) {
                if (!parenFound) {
                    return null;
                }
                isUnion = true;
                parenFound = false;
            } else {
                return null;
            }
        }

        CellRegion output    = new CellRegion();
        // Slots are sized from the first pass's count, and tkiIdx fills them in token order.
        output.resize(numAreas);
        Area3DPtg  area;
        int        sheet = 0;
        int        tkiIdx = 0;
        area = new Area3DPtg();
        // Position 2 skips the length prefix, so the second pass starts again at the leading
        // token.
        reader.setPosition(2);
        byte tkClass = reader.readByte();
        if (FormulaTokenKinds.isRef3d(tkClass)) {
            reader.readRef(area);
            // The region's sheet comes from the first reference only, or from the reference after
            // a leading memory-function token; sheet indices of later references are read but not
            // used.
            sheet = area.getFirstIndex();
            int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
            output.setCellCoords(tkiIdx++, startRow, startCol);
        } else if (FormulaTokenKinds.isMemFunc(tkClass)) {
            reader.readShort();
            byte nextTkClass = reader.readByte();
            if (FormulaTokenKinds.isRef3d(nextTkClass)) {
                reader.readRef(area);
                sheet = area.getFirstIndex();
                int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                output.setCellCoords(tkiIdx++, startRow, startCol);
            } else if (FormulaTokenKinds.isArea3d(nextTkClass)) {
                reader.readArea(area);
                sheet = area.getFirstIndex();
                int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                int endRow = area.getLastRow(), endCol = area.getLastColumn();
                output.setRangeAt(tkiIdx++, startRow, startCol, endRow, endCol);
            }
        } else if (FormulaTokenKinds.isArea3d(tkClass)) {
            reader.readArea(area);
            sheet = area.getFirstIndex();
            int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
            int endRow = area.getLastRow(), endCol = area.getLastColumn();
            output.setRangeAt(tkiIdx++, startRow, startCol, endRow, endCol);
        }
        output.setSheet(sheet);

        while(reader.getPosition() < limit) {
            probe = reader.readByte();
            // Token 16 carries no range and is passed over; the first pass has already checked
            // where it may appear.
            if (probe == 16) {
                continue;
            } else if (FormulaTokenKinds.isRef3d(probe)) {
                reader.readRef(area);
                int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                output.setCellCoords(tkiIdx++, startRow, startCol);
            } else if (FormulaTokenKinds.isMemFunc(probe)) {
                reader.readShort();
                byte nextTkClass = reader.readByte();
                if (FormulaTokenKinds.isRef3d(nextTkClass)) {
                    reader.readRef(area);
                    int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                    output.setCellCoords(tkiIdx++, startRow, startCol);
                } else if (FormulaTokenKinds.isArea3d(nextTkClass)) {
                    reader.readArea(area);
                    int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                    int endRow = area.getLastRow(), endCol = area.getLastColumn();
                    output.setRangeAt(tkiIdx++, startRow, startCol, endRow, endCol);
                }
            } else if (FormulaTokenKinds.isArea3d(probe)) {
                reader.readArea(area);
                int startRow = area.getFirstRow(), startCol = area.getFirstColumn();
                int endRow = area.getLastRow(), endCol = area.getLastColumn();
                output.setRangeAt(tkiIdx++, startRow, startCol, endRow, endCol);
            }
        }

        return output;
    }

    /**
     * Writes the ranges as formula tokens, preceded by their length.
     */
    public final byte[] toBytes3d(Workbook book) {
        FormulaWriter writer = new FormulaWriter(book);

        // Two bytes are left free for the length, which is only known after all tokens are
        // written.
        writer.skip(2);

        int count = size();
        int sheetIndex = getSheet();
        // The first range is written unconditionally, so the region must hold at least one range.
        // Each later range is followed by token 16, so three ranges give range, range, 16, range,
        // 16, the shape fromBytes accepts.
        writer.writeRangePtg((byte)0, sheetIndex, sheetIndex, getRange(0),
                -1);
        for (int ii=1; ii < count; ii++) {
            writer.writeRangePtg((byte)0, sheetIndex, sheetIndex, getRange(ii),
                    -1);
            writer.writeByte((byte)16);
        }

        // len includes the two prefix bytes, so the stored length is len - 2, matching the + 2
        // that fromBytes adds back.
        int len = writer.getPosition();
        writer.setPosition(0);
        writer.writeShort((short)(len-2));

        byte[] newBytes = new byte[len];
        // Only the written part of the writer's buffer is copied, into an array of exactly len
        // bytes.
        System.arraycopy(writer.getBuffer(),0,newBytes,0,len);

        return newBytes;
    }

    /**
     * Sets the relative flags of both corners of every range to the same value; an empty region is
     * left unchanged.
     */
    public final void setAllFlags(boolean flag) {
        int j = size();
        for (int i=0; i < j; i++) {
            CellRange item = getRange(i);
            item.setFirstRowRelative(flag);
            item.setFirstColumnRelative(flag);
            item.setLastRowRelative(flag);
            item.setLastColumnRelative(flag);
        }
    }

    public String toString() {
        CellRange[] items = getRanges();
        // Each range's own toString text is appended after the sheet index and the range count.
        String result = "CVRegion::, Sheet="+ this.sheetIndex + "ItemCount="+ items.length;
        for (int ii=0; ii < items.length; ii++) {
            result = result + items[ii].toString();
        }
        return result;
    }

    public CellRegion sortedByRow() {
        // The no-argument constructor leaves the sheet at 0, so the sheet index is set again
        // before the ranges taken through exportTo are sorted with the row comparator.
        CellRegion out = new CellRegion();
        this.exportTo(out);
        out.setSheet(sheetIndex);
        Arrays.sort(out.getRanges(),getRowOrder());
        return out;
    }

    public CellRegion sortedByRowDescending() {
        // Built the same way as sortedByRow, but sorted with the reverse row comparator.
        CellRegion out = new CellRegion();
        this.exportTo(out);
        out.setSheet(sheetIndex);
        Arrays.sort(out.getRanges(),getReverseRowOrder());
        return out;
    }

    public CellRegion sortedByColumn() {
        // Built the same way as sortedByRow, but sorted with the column comparator.
        CellRegion out = new CellRegion();
        this.exportTo(out);
        out.setSheet(sheetIndex);
        Arrays.sort(out.getRanges(),getColumnOrder());
        return out;
    }

    public CellRegion sortedByColumnDescending() {
        // Built the same way as sortedByRow, but sorted with the comparator from
        // getReverseColumnOrder.
        CellRegion out = new CellRegion();
        this.exportTo(out);
        out.setSheet(sheetIndex);
        Arrays.sort(out.getRanges(),getReverseColumnOrder());
        return out;
    }

    public void sortByColumnInPlace() {
        // Sorts the array that getRanges returns for this region, with no new region created.
        Arrays.sort(this.getRanges(),getColumnOrder());
    }

    public void sortByColumnInPlaceOnce() {
        // Runs the same column sort as sortByColumnInPlace.
        Arrays.sort(this.getRanges(),getColumnOrder());
    }

    public void sortByColumnDescendingInPlace() {
        Arrays.sort(this.getRanges(),getReverseColumnOrder());
    }

    private static final PositionComparator getRowOrder() {
        // Created on the first call and kept in the static field, so later sorts reuse the same
        // instance.
        if (ROW_ORDER == null) {
            ROW_ORDER = new PositionComparator();
        }
        return ROW_ORDER;
    }

    private static final ColumnOrderComparator getColumnOrder() {
        if (COLUMN_ORDER == null) {
            COLUMN_ORDER = new ColumnOrderComparator();
        }
        return COLUMN_ORDER;
    }

    private static final ReverseRowOrderComparator getReverseRowOrder() {
        if (REVERSE_ROW_ORDER == null) {
            REVERSE_ROW_ORDER = new ReverseRowOrderComparator();
        }
        return REVERSE_ROW_ORDER;
    }

    private static final java.util.Comparator getReverseColumnOrder() {
        if (REVERSE_COLUMN_ORDER == null) {
            // Built once by wrapping a new RowOrderComparator in Collections.reverseOrder, which
            // inverts that comparator's order.
            REVERSE_COLUMN_ORDER = java.util.Collections.reverseOrder(new RowOrderComparator());
        }
        return REVERSE_COLUMN_ORDER;
    }
}
