/*
 * A rectangle on the sheet given as start and end cells plus offsets inside them. Each corner
 * becomes one linear coordinate through toPosition, where a row spans 256 units and a column 1024.
 * intersects and contains then compare those coordinates separately on each axis and require both
 * axes to pass.
 */
package com.tf.cvcalc.doc;

public class CellBounds {
    int rowStart;
    short rowOffsetStart;
    int colStart;
    short colOffsetStart;

    int rowEnd;
    short rowOffsetEnd;
    int colEnd;
    short colOffsetEnd;

    public CellBounds(int r1, int ro1, int c1, int co1, int r2, int ro2, int c2, int co2) {
        rowStart = r1;
        rowOffsetStart = (short) ro1;
        colStart = c1;
        colOffsetStart = (short) co1;

        rowEnd = r2;
        rowOffsetEnd = (short) ro2;
        colEnd = c2;
        colOffsetEnd = (short) co2;
    }

    /**
     * Covers whole cells: start offsets are 0 and end offsets are a full row (256) and a full
     * column (1024), so the end lands on the next cell's start. Row 4 ends at 4*256+256 = 1280,
     * the same coordinate as row 5 offset 0.
     */
    public CellBounds(CellRange range) {
        this(range.getFirstRow(), 0, range.getFirstColumn(),
            0, range.getLastRow(), 256,
            range.getLastColumn(), 1024);
    }

    public int getColStart() {
        return colStart;
    }

    public int getColEnd() {
        return colEnd;
    }

    public short getColOffsetStart() {
        return colOffsetStart;
    }

    public short getColOffsetEnd() {
        return colOffsetEnd;
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowEnd() {
        return rowEnd;
    }

    public short getRowOffsetStart() {
        return rowOffsetStart;
    }

    public short getRowOffsetEnd() {
        return rowOffsetEnd;
    }

    /**
     * Row 3 offset 10 gives 3*256+10 = 778, while column 3 offset 10 gives 3*1024+10 = 3082.
     */
    public static int toPosition(int p1, short o, boolean isY) {
        if (isY) {
            return p1 * 256 + o;
        }
        return p1 * 1024 + o;
    }

    public boolean intersects(CellBounds other) {
        boolean X = false;
        boolean Y = false;
        // Check X axis.
        int sx1, ex1, sx2, ex2;
        sx1 = toPosition(colStart, colOffsetStart, false);
        ex1 = toPosition(colEnd, colOffsetEnd, false);
        sx2 = toPosition(other.colStart, other.colOffsetStart, false);
        ex2 = toPosition(other.colEnd, other.colOffsetEnd, false);
        // True when the rectangles overlap on both axes. Shared edges count.
        X = (sx1 <= ex2) && (ex1 >= sx2);

        // Check Y axis.
        int sy1 = 0, sy2 = 0, ey1, ey2;
        sy1 = toPosition(rowStart, rowOffsetStart, true);
        ey1 = toPosition(rowEnd, rowOffsetEnd, true);
        sy2 = toPosition(other.rowStart, other.rowOffsetStart, true);
        ey2 = toPosition(other.rowEnd, other.rowOffsetEnd, true);
        Y = (sy1 <= ey2) && (ey1 >= sy2);

        return X && Y;
    }

    public boolean contains(CellBounds bounds) {
        int targetC1 = bounds.colStart;
        short targetCO1 = bounds.colOffsetStart;
        int targetC2EX = bounds.colEnd;
        short targetCO2EX = bounds.colOffsetEnd;
        // A target ending at offset 0 of a cell is moved back to the last unit of the cell before
        // it, one unit earlier. Column 5 offset 0 (5120) becomes column 4 offset 1023 (5119), so
        // the target's end is tested just before that cell boundary rather than on it.
        if (targetCO2EX == 0) {
            targetC2EX--;
            targetCO2EX = 1023;
        }

        int targetR1 = bounds.rowStart;
        short targetRO1 = bounds.rowOffsetStart;
        int targetR2EX = bounds.rowEnd;
        short targetRO2EX = bounds.rowOffsetEnd;
        // Rows take the same step back, with 255 as the last unit of a row.
        if (targetRO2EX == 0) {
            targetR2EX--;
            targetRO2EX = 255;
        }

        boolean existX = false;
        boolean existY = false;

        int a = toPosition(colStart, colOffsetStart, false);
        int b = toPosition(targetC1, targetCO1, false);
        int c = toPosition(colEnd, colOffsetEnd, false);
        int d = toPosition(targetC2EX, targetCO2EX, false);
        // The target lies inside when it starts no earlier and ends no later. Shared edges count.
        existX = (a <= b) && (c >= d);

        // The same four position variables are reused for the row axis, so the column result must
        // already be stored in existX.
        a = toPosition(rowStart, rowOffsetStart, true);
        c = toPosition(rowEnd, rowOffsetEnd, true);
        b = toPosition(targetR1, targetRO1, true);
        d = toPosition(targetR2EX, targetRO2EX, true);
        existY = (a <= b) && (c >= d);

        return existX && existY;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("[CVRCBounds]");
        b.append(" r1:").append(rowStart).
        append(" ro1:").append(rowOffsetStart).
        append(" c1:").append(colStart).
        append(" co1:").append(colOffsetStart).
        append(" r2:").append(rowEnd).
        append(" ro2:").append(rowOffsetEnd).
        append(" c2:").append(colEnd).
        append(" co2:").append(colOffsetEnd);
        return b.toString();
    }
}
