/*
 * Writes 2-D and 3-D reference tokens into a growable byte array and reads 3-D payloads back into
 * Area3DPtg objects, all through one shared position. A token is a code byte (the reference code
 * plus the caller's operand class), then a 2-byte link index for 3-D tokens, then 32-bit
 * coordinates. When a 3-D token is written with link -1, resolveLink looks for a name table entry
 * with the same sheets whose string table record reports isModified, and adds an entry if none
 * matches. readLink maps the index back to sheets. The read methods expect the code byte to have
 * been read already.
 */
package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Area3DPtg;
import com.tf.cvcalc.doc.CellData;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.LinkEntry;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;

/**
 * A byte cursor over a reference token stream, used both to write and to read one. Every read or
 * write moves the position past what it handled. Shorts are unsigned 16-bit and coordinates 32-bit,
 * both little-endian; bit 31 of a coordinate holds its relative flag. The 2-byte field of 3-D
 * tokens is an index into the workbook's link table.
 */
public class FormulaWriter
{
	/** Token codes of the reference class; the operand class given to a writer is added. */
	private static final byte REF = 0x24;
	private static final byte AREA = 0x25;
	private static final byte REF_3D = 0x3A;
	private static final byte AREA_3D = 0x3B;

	/**
	 * Bit 31 flags a relative coordinate, so coordinates must fit in 31 bits. A value that already
	 * has bit 31 set reads back as relative.
	 */
	private static final int RELATIVE = 0x80000000;

	private final Workbook book;
	private byte[] buffer;
	/**
	 * Shared by reads and writes and starts at 0; every call moves it past the bytes handled.
	 */
	private int position;

	public FormulaWriter(Workbook book)
	{
		// Starts with 32 bytes; ensure grows the array as tokens are written.
		this(book, 32);
	}

	public FormulaWriter(Workbook book, int capacity)
	{
		this(book, new byte[capacity]);
	}

	/** Reads (or overwrites) the given bytes from position 0. */
	public FormulaWriter(Workbook book, byte[] bytes)
	{
		this.book = book;
		// The array is used directly, so writes land in the caller's array until it has to grow;
		// after that getBuffer returns the new array.
		this.buffer = bytes;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		// Not checked. A read past the end throws ArrayIndexOutOfBoundsException, while a write
		// there grows the array first.
		this.position = position;
	}

	/** Advances; past the end of the buffer it grows, so written streams get zeroed room. */
	public void skip(int count)
	{
		// Example: skip(4) at position 30 of a 32-byte array grows it to 64 and leaves the four
		// skipped bytes zero.
		ensure(count);
		position += count;
	}

	/** The backing array, at least getPosition() long. */
	public byte[] getBuffer()
	{
		return buffer;
	}

	public void writeByte(byte value)
	{
		ensure(1);
		buffer[position++] = value;
	}

	public void writeShort(short value)
	{
		writeByte((byte) value);
		// Low byte first. The casts keep only the low 16 bits, so a negative short is written the
		// same as its unsigned value.
		writeByte((byte) (value >> 8));
	}

	private void writeInt(int value)
	{
		writeShort((short) value);
		// Example: 0x00012345 is written as the bytes 45 23 01 00.
		writeShort((short) (value >> 16));
	}

	private void writeCoordinate(int value, boolean relative)
	{
		// Bit 31 is ORed in rather than added, so the coordinate bits stay unchanged: relative row
		// 5 is written as 0x80000005.
		writeInt(relative ? value | RELATIVE : value);
	}

	public byte readByte()
	{
		// Reading never grows the array.
		return buffer[position++];
	}

	/** An unsigned 16-bit value. */
	public int readShort()
	{
		int low = readByte() & 0xFF;
		// Each byte is masked, so the result stays in 0..65535: the bytes FF FF read as 65535, not
		// -1.
		return low | (readByte() & 0xFF) << 8;
	}

	private int readInt()
	{
		// The high half moves into bits 16..31, so a relative coordinate comes back with bit 31
		// set.
		return readShort() | readShort() << 16;
	}

	/** One coordinate with its relative flag cleared. */
	public int readCoordinate()
	{
		return readInt() & ~RELATIVE;
	}

	/** A 2-D token: Ref for a single cell, else Area (both rows, then both columns). */
	public void writeRange(byte cls, CellRange range)
	{
		// A one-cell range is written as a 9-byte Ref token. Any other range is a 17-byte Area
		// token with both rows before both columns.
		if (range.isSingleCell()) {
			writeByte((byte) (REF + cls));
			writeCoordinate(range.getFirstRow(), range.isFirstRowRelative());
			writeCoordinate(range.getFirstColumn(), range.isFirstColumnRelative());
		}
		else {
			writeByte((byte) (AREA + cls));
			writeAreaCoordinates(range.getFirstRow(), range.getLastRow(), range.getFirstColumn(),
					range.getLastColumn(), range.isFirstRowRelative(), range.isFirstColumnRelative(),
					range.isLastRowRelative(), range.isLastColumnRelative());
		}
	}

	/**
	 * A 3-D token: Ref3d for a single cell, else Area3d. A link of -1 finds or adds the link
	 * table entry for the two sheets.
	 */
	public void writeRangePtg(byte cls, int firstSheet, int lastSheet, CellRange range, int link)
	{
		// Ranges of more than one cell go to writeAreaPtg with the same link, so both 3-D forms
		// resolve links the same way.
		if (!range.isSingleCell()) {
			writeAreaPtg(cls, firstSheet, lastSheet, range.getFirstRow(), range.getLastRow(),
					range.getFirstColumn(), range.getLastColumn(), range.isFirstRowRelative(),
					range.isFirstColumnRelative(), range.isLastRowRelative(),
					range.isLastColumnRelative(), link);
			return;
		}
		writeByte((byte) (REF_3D + cls));
		// The link index is cut to 16 bits on writing, and readShort takes it back unsigned.
		writeShort((short) resolveLink(firstSheet, lastSheet, link));
		writeCoordinate(range.getFirstRow(), range.isFirstRowRelative());
		writeCoordinate(range.getFirstColumn(), range.isFirstColumnRelative());
	}

	/** An Area3d token. A link of -1 finds or adds the link table entry for the two sheets. */
	public void writeAreaPtg(byte cls, int firstSheet, int lastSheet, int row1, int row2, int col1,
			int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative,
			boolean col2Relative, int link)
	{
		writeByte((byte) (AREA_3D + cls));
		writeShort((short) resolveLink(firstSheet, lastSheet, link));
		writeAreaCoordinates(row1, row2, col1, col2, row1Relative, col1Relative, row2Relative,
				col2Relative);
	}

	/** The 3-D token for the area's first and last index and its cells. */
	public void writeCellRangePtg(byte cls, Area3DPtg area)
	{
		// Passing -1 always looks up or adds the link entry. The area also serves as the CellRange
		// for its cells.
		writeRangePtg(cls, area.getFirstIndex(), area.getLastIndex(), area, -1);
	}

	private void writeAreaCoordinates(int row1, int row2, int col1, int col2,
			boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative)
	{
		writeCoordinate(row1, row1Relative);
		writeCoordinate(row2, row2Relative);
		writeCoordinate(col1, col1Relative);
		writeCoordinate(col2, col2Relative);
	}

	/** Reads a Ref3d payload into the area: a one-cell range on the linked sheets. */
	public void readRef(Area3DPtg area)
	{
		readLink(area);
		// readInt is used rather than readCoordinate, so bit 31 survives for setCorners to split
		// off.
		int row = readInt();
		int col = readInt();
		// The row and column are passed twice, so the area becomes a single cell.
		setCorners(area, row, col, row, col);
	}

	/** Reads an Area3d payload into the area. */
	public void readArea(Area3DPtg area)
	{
		readLink(area);
		int row1 = readInt();
		int row2 = readInt();
		int col1 = readInt();
		int col2 = readInt();
		setCorners(area, row1, col1, row2, col2);
	}

	/** Sets the area's corners from coordinates as read, each with its relative flag in bit 31. */
	private static void setCorners(Area3DPtg area, int row1, int col1, int row2, int col2)
	{
		// Example: 0x80000003 gives a relative corner at 3, and 0x00000003 an absolute one.
		area.setBoundsWithFlags((row1 & RELATIVE) != 0, row1 & ~RELATIVE, (col1 & RELATIVE) != 0,
				col1 & ~RELATIVE, (row2 & RELATIVE) != 0, row2 & ~RELATIVE,
				(col2 & RELATIVE) != 0, col2 & ~RELATIVE);
	}

	/** Reads the payload of the Ref3d or Area3d token just read. */
	public void readReference(Area3DPtg area)
	{
		// buffer[position - 1] is the code byte just read, so this must be called right after
		// reading it; at position 0 it throws.
		if (FormulaTokenKinds.isRef3d(buffer[position - 1])) {
			readRef(area);
		}
		else {
			readArea(area);
		}
	}

	/**
	 * The link index goes to the area's sheet reference, the sheets of its entry to the first and
	 * last index; the reference is external when the entry's record is not this workbook's.
	 */
	private void readLink(Area3DPtg area)
	{
		int link = readShort();
		// The entry's first and last rows hold the sheet span, and its link index selects the
		// record in the string table.
		LinkEntry entry = (LinkEntry) book.getNameTable().get(link);
		CellData data = (CellData) book.getStringTable().get(entry.getLinkIndex());
		// The reference is flagged from the opposite of isModified. This mirrors resolveLink,
		// which only reuses entries whose record reports isModified.
		area.setSheetRef(!data.isModified(), link);
		area.setFirstAndLast(entry.getFirstRow(), entry.getLastRow());
	}

	private int resolveLink(int firstSheet, int lastSheet, int link)
	{
		// Any link other than -1 is used as given, without a lookup.
		if (link != -1) {
			return link;
		}
		RangeList links = book.getNameTable();
		// Linear scan in which the first match wins. Entries with the same sheets but a record
		// that is not modified are passed over.
		for (int i = 0; i < links.size(); i++) {
			LinkEntry entry = (LinkEntry) links.get(i);
			if (entry.getFirstRow() == firstSheet && entry.getLastRow() == lastSheet
					&& ((CellData) book.getStringTable().get(entry.getLinkIndex())).isModified()) {
				return i;
			}
		}
		// When nothing matches, addRange adds the entry and its returned index is written.
		return book.addRange(firstSheet, lastSheet);
	}

	private void ensure(int count)
	{
		if (position + count > buffer.length) {
			// Growth at least doubles the array and reaches position + count on a large request.
			// Example: writing 4 bytes at position 30 of 32 gives 64 bytes, and the new bytes are
			// zero.
			byte[] grown = new byte[Math.max(buffer.length * 2, position + count)];
			System.arraycopy(buffer, 0, grown, 0, buffer.length);
			buffer = grown;
		}
	}
}
