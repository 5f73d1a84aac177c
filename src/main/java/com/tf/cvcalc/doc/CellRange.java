/*
 * Models a rectangle of cells as four inclusive bounds plus a bit set of flags, and converts it to
 * and from A1 or R1C1 reference text. Setters store bounds as given with no check, and isValid
 * tells whether they lie in the sheet and are ordered. Text is written by appendRangeRef through
 * appendCellRef and appendR1C1Part. It is read by parseRangeRef, which splits at the colon, parses
 * each side with parseCellRef, and writes bounds and flags together through setBoundsWithFlags.
 * Equality and hashing look at the bounds only, so two ranges that differ only in flags are equal.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexRange;

/**
 * A rectangle of cells with inclusive first and last rows (0..65535) and columns (0..255), a
 * relative flag for each row and column of its two corners, and one attribute flag.
 */
public class CellRange implements RangeBounds, Cloneable
{
	/**
	 * These are the largest zero-based indexes, so the sheet has 65536 rows and 256 columns.
	 */
	public static final int MAX_ROW = 65535;
	public static final int MAX_COLUMN = 255;

	/** Flag bits: relative first row, first column, last row, last column; the attribute flag. */
	public static final int FIRST_ROW_RELATIVE = 1;
	public static final int FIRST_COLUMN_RELATIVE = 2;
	public static final int LAST_ROW_RELATIVE = 4;
	public static final int LAST_COLUMN_RELATIVE = 8;
	public static final int ATTRIBUTE = 16;

	private int firstRow, firstCol, lastRow, lastCol;
	/**
	 * A new range starts with all four corner parts relative and the attribute flag clear.
	 */
	private int flags = FIRST_ROW_RELATIVE | FIRST_COLUMN_RELATIVE | LAST_ROW_RELATIVE | LAST_COLUMN_RELATIVE;

	public CellRange(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		// Bounds are stored as given, and nothing checks their order or range here; isValid does
		// that.
		setBounds(firstRow, firstCol, lastRow, lastCol);
	}

	public CellRange(boolean rowRel1, int row1, boolean colRel1, int col1,
			boolean rowRel2, int row2, boolean colRel2, int col2)
	{
		setBoundsWithFlags(rowRel1, row1, colRel1, col1, rowRel2, row2, colRel2, col2);
	}

	public int getFirstRow()
	{
		return firstRow;
	}

	public int getLastRow()
	{
		return lastRow;
	}

	public int getFirstColumn()
	{
		return firstCol;
	}

	public int getLastColumn()
	{
		return lastCol;
	}

	public int getRowCount()
	{
		return lastRow - firstRow + 1;
	}

	public int getColumnCount()
	{
		return lastCol - firstCol + 1;
	}

	public IndexRange getRowRange()
	{
		return new IndexRange(firstRow, lastRow);
	}

	public IndexRange getColumnRange()
	{
		return new IndexRange(firstCol, lastCol);
	}

	/** 1 when the range runs down one column (vertical), 0 otherwise. */
	public int getDirection()
	{
		// A single cell also gives 1, because its first and last column are equal.
		return firstCol == lastCol ? 1 : 0;
	}

	public boolean isSingleCell()
	{
		return firstRow == lastRow && firstCol == lastCol;
	}

	/** All rows 0..65535. */
	public boolean isEntireColumns()
	{
		return firstRow == 0 && lastRow == MAX_ROW;
	}

	/** All columns 0..255. */
	public boolean isWholeRows()
	{
		return firstCol == 0 && lastCol == MAX_COLUMN;
	}

	/** All rows and all columns. */
	public boolean isWholeSheet()
	{
		return isEntireColumns() && isWholeRows();
	}

	/**
	 * Reaches the last row from a first row other than the first one, with fewer rows above it
	 * than in it, so keeping the rows above costs less than formatting the range cell by cell.
	 */
	public boolean isTopAnchored()
	{
		// Example: rows 100..65535 hold 65436 rows, and 100 is below that, so this is true. A
		// first row of 0 always gives false.
		return firstRow > 0 && firstRow < getRowCount() && lastRow == MAX_ROW;
	}

	public boolean isValid()
	{
		// Example: bounds (3, 0, 2, 0) fail because the first row comes after the last.
		return firstRow >= 0 && firstRow <= lastRow && lastRow <= MAX_ROW
				&& firstCol >= 0 && firstCol <= lastCol && lastCol <= MAX_COLUMN;
	}

	public boolean contains(int row, int col)
	{
		return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
	}

	public boolean containsRow(int row)
	{
		return row >= firstRow && row <= lastRow;
	}

	/** True when the two rectangles share at least one cell. */
	public boolean intersects(RangeBounds other)
	{
		// Bounds are inclusive, so ranges that only touch still intersect: rows 0..5 and rows 5..9
		// share row 5.
		return firstRow <= other.getLastRow() && other.getFirstRow() <= lastRow
				&& firstCol <= other.getLastColumn() && other.getFirstColumn() <= lastCol;
	}

	public boolean intersectsSelection(Selection sel)
	{
		return intersectsAny(sel.getRanges());
	}

	public boolean intersectsRegion(Region region)
	{
		return intersectsAny(region.getRanges());
	}

	private boolean intersectsAny(CellRange[] ranges)
	{
		// An empty array gives false.
		for (int i = 0; i < ranges.length; i++) {
			if (intersects(ranges[i])) {
				return true;
			}
		}
		return false;
	}

	public void setBounds(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
	}

	public void setRows(int first, int last)
	{
		firstRow = first;
		lastRow = last;
	}

	public void setColumns(int first, int last)
	{
		firstCol = first;
		lastCol = last;
	}

	public void setBoundsWithFlags(boolean rowRel1, int row1, boolean colRel1, int col1,
			boolean rowRel2, int row2, boolean colRel2, int col2)
	{
		// Bounds are written first, then each of the four relative bits; the attribute bit keeps
		// its value.
		setBounds(row1, col1, row2, col2);
		setFirstRowRelative(rowRel1);
		setFirstColumnRelative(colRel1);
		setLastRowRelative(rowRel2);
		setLastColumnRelative(colRel2);
	}

	public void setFirstCell(boolean rowRel, int row, boolean colRel, int col)
	{
		firstRow = row;
		firstCol = col;
		setFirstRowRelative(rowRel);
		setFirstColumnRelative(colRel);
	}

	/** Takes the bounds and flags of the other range. */
	public void copyFrom(CellRange other)
	{
		setBounds(other.firstRow, other.firstCol, other.lastRow, other.lastCol);
		// Flags are copied whole, including the attribute bit.
		flags = other.flags;
	}

	/** Becomes the bounding box of a and b; a or b may be this range. */
	public void setUnion(CellRange a, CellRange b)
	{
		// All four min and max values are computed before setBounds writes, so passing this range
		// as a or b reads its old bounds. Flags are left unchanged.
		setBounds(Math.min(a.firstRow, b.firstRow), Math.min(a.firstCol, b.firstCol),
				Math.max(a.lastRow, b.lastRow), Math.max(a.lastCol, b.lastCol));
	}

	/** Grows in place to cover the other range. */
	public void include(CellRange other)
	{
		setUnion(this, other);
	}

	public boolean isFirstRowRelative()
	{
		return hasFlag(FIRST_ROW_RELATIVE);
	}

	public boolean isFirstColumnRelative()
	{
		return hasFlag(FIRST_COLUMN_RELATIVE);
	}

	public boolean isLastRowRelative()
	{
		return hasFlag(LAST_ROW_RELATIVE);
	}

	public boolean isLastColumnRelative()
	{
		return hasFlag(LAST_COLUMN_RELATIVE);
	}

	public void setFirstRowRelative(boolean value)
	{
		setBit(FIRST_ROW_RELATIVE, value);
	}

	public void setFirstColumnRelative(boolean value)
	{
		setBit(FIRST_COLUMN_RELATIVE, value);
	}

	public void setLastRowRelative(boolean value)
	{
		setBit(LAST_ROW_RELATIVE, value);
	}

	public void setLastColumnRelative(boolean value)
	{
		setBit(LAST_COLUMN_RELATIVE, value);
	}

	/** Sets the attribute flag; a flagged range contains no cell for a RangeArray. */
	public void setFlag(boolean value)
	{
		setBit(ATTRIBUTE, value);
	}

	public boolean isFlagSet()
	{
		return hasFlag(ATTRIBUTE);
	}

	/** A range of more than one cell. */
	public boolean isMerged()
	{
		return !isSingleCell();
	}

	/** True when any of the given flag bits is set. */
	public boolean hasFlag(int mask)
	{
		// Example: hasFlag(FIRST_ROW_RELATIVE | LAST_ROW_RELATIVE) is true when either row part is
		// relative.
		return (flags & mask) != 0;
	}

	private void setBit(int bit, boolean value)
	{
		flags = value ? (flags | bit) : (flags & ~bit);
	}

	/**
	 * Appends the range as A1 text ('$' before absolute parts) or as R1C1 text (relative parts as
	 * offsets from the base cell). A single cell is written as one reference.
	 */
	public static void appendRangeRef(StringBuffer buf, CellRange range, boolean r1c1,
			int baseRow, int baseCol)
	{
		// The first corner is always written; the colon and last corner follow only for a
		// multi-cell range, so B3:B3 comes out as B3.
		appendCellRef(buf, range.firstRow, range.isFirstRowRelative(), range.firstCol,
				range.isFirstColumnRelative(), r1c1, baseRow, baseCol);
		if (!range.isSingleCell()) {
			buf.append(':');
			appendCellRef(buf, range.lastRow, range.isLastRowRelative(), range.lastCol,
					range.isLastColumnRelative(), r1c1, baseRow, baseCol);
		}
	}

	private static void appendCellRef(StringBuffer buf, int row, boolean rowRel, int col,
			boolean colRel, boolean r1c1, int baseRow, int baseCol)
	{
		if (r1c1) {
			// R1C1 writes the row part before the column part and uses no '$' marks.
			appendR1C1Part(buf, 'R', row, rowRel, baseRow);
			appendR1C1Part(buf, 'C', col, colRel, baseCol);
			return;
		}
		// A1 puts the column letters first, and '$' marks a part that is not relative.
		if (!colRel) {
			buf.append('$');
		}
		// Columns past Z use two letters: the first is col / 26 with A counting as 1, the second
		// is col % 26. Example: col 27 gives AB, and col 255 gives IV.
		if (col >= 26) {
			buf.append((char) ('A' + col / 26 - 1));
		}
		buf.append((char) ('A' + col % 26));
		if (!rowRel) {
			buf.append('$');
		}
		buf.append(row + 1);
	}

	private static void appendR1C1Part(StringBuffer buf, char letter, int index, boolean rel,
			int base)
	{
		buf.append(letter);
		// An absolute part is written one-based, so row 4 becomes R5.
		if (!rel) {
			buf.append(index + 1);
		}
		else if (index != base) {
			buf.append('[').append(index - base).append(']');
		}
	}

	/**
	 * Parses A1 text ("B3", "$B$3", "B3:C4") or R1C1 text ("R3C2", "R[1]C[-1]", "RC:R2C2") from
	 * text[start..end) into the target's bounds and relative flags; R1C1 offsets count from the base
	 * cell. Returns false, leaving the target unchanged, when the text is no reference.
	 */
	public static boolean parseRangeRef(CellRange target, int baseRow, int baseCol, char[] text,
			int start, int end, boolean r1c1)
	{
		int colon = -1;
		// Only the first colon splits the text; a second colon stays in the last part, which then
		// fails to parse.
		for (int i = start; i < end; i++) {
			if (text[i] == ':') {
				colon = i;
				break;
			}
		}
		// Both arrays use parseCellRef's slot layout, so nothing is written to the target until
		// both halves parse.
		int[] first = new int[4];
		int[] last = new int[4];
		int firstEnd = colon == -1 ? end : colon;
		if (!parseCellRef(text, start, firstEnd, r1c1, baseRow, baseCol, first)) {
			return false;
		}
		if (colon == -1) {
			// With no colon, the one cell is both corners, flags included.
			System.arraycopy(first, 0, last, 0, 4);
		}
		else if (!parseCellRef(text, colon + 1, end, r1c1, baseRow, baseCol, last)) {
			return false;
		}
		// The 1/0 relative slots become booleans here, and the target's attribute flag is kept.
		target.setBoundsWithFlags(first[1] != 0, first[0], first[3] != 0, first[2],
				last[1] != 0, last[0], last[3] != 0, last[2]);
		return true;
	}

	// out: row, row relative (1/0), column, column relative (1/0)
	private static boolean parseCellRef(char[] text, int start, int end, boolean r1c1,
			int baseRow, int baseCol, int[] out)
	{
		int pos = start;
		if (r1c1) {
			pos = parseR1C1Part(text, pos, end, 'R', baseRow, out, 0);
			if (pos < 0) {
				return false;
			}
			pos = parseR1C1Part(text, pos, end, 'C', baseCol, out, 2);
			// Returns false when characters remain after the column part or a value lies outside
			// the sheet. A -1 from the column part never equals end.
			return pos == end && inSheet(out);
		}
		// Column and row default to relative, and a leading '$' makes the column absolute.
		out[3] = 1;
		if (pos < end && text[pos] == '$') {
			out[3] = 0;
			pos++;
		}
		int col = 0;
		int letters = 0;
		// Letters are read as base 26 with A as 1, so AB gives 1*26+2 = 28, column 27. Reading
		// stops once the value passes 256; the characters left unread then fail the end check
		// below.
		while (pos < end && Character.isLetter(text[pos]) && col <= MAX_COLUMN + 1) {
			col = col * 26 + (Character.toUpperCase(text[pos]) - 'A' + 1);
			pos++;
			letters++;
		}
		out[1] = 1;
		// A '$' between the letters and the digits makes the row absolute.
		if (pos < end && text[pos] == '$') {
			out[1] = 0;
			pos++;
		}
		int digitsStart = pos;
		int row = 0;
		// The row value is capped the same way past 65536, so a long digit string stops early and
		// fails the end check instead of overflowing.
		while (pos < end && Character.isDigit(text[pos]) && row <= MAX_ROW + 1) {
			row = row * 10 + (text[pos] - '0');
			pos++;
		}
		// Rejects text with no letters, no digits, trailing characters, or row 0.
		if (letters == 0 || pos == digitsStart || pos != end || row < 1) {
			return false;
		}
		// One-based text becomes zero-based. IW gives column 256, which inSheet then rejects.
		out[0] = row - 1;
		out[2] = col - 1;
		return inSheet(out);
	}

	private static boolean inSheet(int[] out)
	{
		return out[0] >= 0 && out[0] <= MAX_ROW && out[2] >= 0 && out[2] <= MAX_COLUMN;
	}

	private static int parseR1C1Part(char[] text, int pos, int end, char letter, int base,
			int[] out, int slot)
	{
		// The letter is matched case-insensitively, so lowercase r1c1 text also parses.
		if (pos >= end || Character.toUpperCase(text[pos]) != letter) {
			return -1;
		}
		pos++;
		boolean bracket = pos < end && text[pos] == '[';
		if (bracket) {
			pos++;
		}
		boolean negative = pos < end && text[pos] == '-';
		if (negative) {
			pos++;
		}
		int digitsStart = pos;
		int value = 0;
		// Digits stop once the value passes 65536 to avoid overflow. Leftover digits then fail the
		// caller's next letter or end check.
		while (pos < end && Character.isDigit(text[pos]) && value <= MAX_ROW + 1) {
			value = value * 10 + (text[pos] - '0');
			pos++;
		}
		boolean hasDigits = pos > digitsStart;
		if (bracket) {
			// A bracket needs digits and a closing ']', so R[] and R[2 both fail.
			if (!hasDigits || pos >= end || text[pos] != ']') {
				return -1;
			}
			pos++;
			// A bracketed value is an offset from the base and stays relative: R[-1] with base row
			// 4 gives row 3.
			out[slot] = base + (negative ? -value : value);
			out[slot + 1] = 1;
		}
		else if (hasDigits && !negative) {
			// A bare number is an absolute one-based index. R3 gives row 2, and R0 gives -1, which
			// inSheet rejects.
			out[slot] = value - 1;
			out[slot + 1] = 0;
		}
		else if (!hasDigits && !negative) {
			// A letter with no number means the base row or column itself, kept relative.
			out[slot] = base;
			out[slot + 1] = 1;
		}
		else {
			// A minus sign without brackets, as in R-1, is rejected.
			return -1;
		}
		return pos;
	}

	public Object clone()
	{
		try {
			// Object.clone copies every field, and all fields are ints, so the copy is
			// independent.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof CellRange)) {
			return false;
		}
		CellRange r = (CellRange) o;
		// Flags are not compared.
		return firstRow == r.firstRow && firstCol == r.firstCol && lastRow == r.lastRow
				&& lastCol == r.lastCol;
	}

	public int hashCode()
	{
		return ((firstRow * 31 + firstCol) * 31 + lastRow) * 31 + lastCol;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		appendRangeRef(buf, this, false, 0, 0);
		return buf.toString();
	}
}
