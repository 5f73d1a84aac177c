package com.tf.cvcalc.doc;

/**
 * This class holds a matrix of flags for cells, from which ranges of flagged cells are collected.
 */
public class CellFlagMap {

    /**
     * The first index is a row (sparse) or a column; the second is an outline level slot.
     */
    private boolean[][] flags;

    private Sheet sheet;

    private ColumnSpanList ranges = new ColumnSpanList();

    private boolean sparse;

    /**
     * CellFlagMap constructor
     * 
     * @param newSheet
     * @param size
     * @param sparse
     * @param maxRows
     */
    public CellFlagMap(Sheet newSheet, int size, boolean sparse, boolean maxRows) {
        // Sparse maps index rows: 65536 of them, or up to the sheet's last index. Otherwise the
        // map indexes 256 columns.
        if (sparse) {
            if (maxRows) {
                this.flags = new boolean[65536][size];
            }
            else {
                this.flags = new boolean[newSheet.getLastIndex() + 1][size];
            }

        }
        else {
            this.flags = new boolean[256][size];
        }
        this.sheet = newSheet;
        this.sparse = sparse;
    }

    /**
     * Sets the flag in the given position.
     * 
     * @param row the row of matrix.
     * @param col the column of matrix.
     */
    public void markFlag(int row, int col) {
        this.flags[row][col] = true;
    }

    /**
     * Collects ranges from matrix containing the flags of cells.
     */
    public void collectRanges() {
        if (sparse) {
            int firstRow = sheet.getFirstRow();
            int lastRow = sheet.getLastIndex();
            SheetCells row = null;

            for (int r = firstRow; r <= lastRow; r++) {
                row = sheet.getRow(r);
                if (row != null) {
                    // Flags level slots 0..level-1 for this row.
                    markRun(r, row.getFormats().getLevel());
                }
            }
        }
        else {
            int firstCol = 0;
            int lastCol = ColumnFormatTable.MAX_INDEX;
            ColumnFormatTable columnFormatTable = sheet.getRowInfo();
            OutlineCell cell = null;

            for (int c = firstCol; c <= lastCol; c++) {
                cell = columnFormatTable.findEntry(c);
                if (cell != null) {
                    markRun(c, cell.getLevel());
                }
            }
        }

        if (flags == null || flags.length == 0) {
            return;
        }

        // For each level c, consecutive flagged indices form one span with 1-based bounds and
        // level c + 1. For example, rows 4..6 at slot 0 give 5..7 with level 1.
        for (int c = 0; c < flags[0].length; c++) {
            int found = 0;
            for (int row = 0; row < flags.length; row++) {
                if (found == 0 && flags[row][c] == true) {
                    ranges.addCell(new ColumnSpan(row + 1, row + 1, (byte)(c + 1)));
                    found = 1;
                }
                else if (found != 0 && flags[row][c] == true) {
                    ranges.getCell(ranges.size() - 1).setLast(row + 1);
                }
                else if (flags[row][c] == false) {
                    found = 0;
                }
            }
        }

    }

    /**
     * Marks the flags in the given row or column up to the given length.
     * 
     * @param start the starting index
     * @param length the length of the range.
     */
    public void markRun(int start, int length) {
        for (int i = 0; i < length; i++) {
            markFlag(start, i);
        }
    }

    /**
     * Flags the first level slot of every row or column from start to end (inclusive).
     * 
     * @param start the starting index
     * @param end the ending index
     */
    public void mark(int start, int end) {
        for (int i = start; i <= end; i++) {
            markFlag(i, 0);
        }
    }

    /**
     * Clears every flag and the collected ranges.
     */
    public void clear() {
        for (int i = 0; i < flags.length; i++) {
            java.util.Arrays.fill(flags[i], false);
        }
        ranges = new ColumnSpanList();
    }

    /**
     * Get ranges in the matrix.
     */
    public ColumnSpanList getRanges() {
        return ranges;
    }

}
