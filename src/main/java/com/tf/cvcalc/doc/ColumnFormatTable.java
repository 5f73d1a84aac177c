package com.tf.cvcalc.doc;

import com.tf.calc.doc.ColumnCell;
import com.tf.cvcalc.base.PropertyChangeInfo;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.view.ViewManager;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * Contains OutlineCells in order by column indices, as well as column scaling information.
 * 
 */
public class ColumnFormatTable implements Cloneable {

    /**
     * Minimum column index.
     */
    public static final int MIN_INDEX = 0;

    /**
     * Maximum column index.
     */
    public static final int MAX_INDEX = 255;

    /**
     * Sentinel returned by findUniqueEntry when two or more entries overlap the asked range;
     * callers can test for it by identity. Its range -1..-1 lies outside MIN_INDEX..MAX_INDEX.
     */
    public static final OutlineCell AMBIGUOUS_ENTRY = new OutlineCell(-1, -1, (short) 0, (short) -1);

    /**
     * the column container
     */
    protected OutlineCell[] entries = new OutlineCell[MAX_INDEX + 1];

    /**
     * entry count
     */
    protected int entryCount = 0;

    /** the owning workbook. */
    private Workbook owner;

    /** Maximum number of column entries */
    public static final short CAPACITY = 256;

    /**
     * The width of one '0' is averaged over this whole run, so rounding on a single glyph does not
     * skew it.
     */
    private static final String SAMPLE_TEXT = "00000000000000000000000000000000000000000000000000000000000000000000000000000000";

    /**
     * Static, so one value is shared by every table. It multiplies the default width in
     * updateMetrics.
     */
    public static short rowHeightFactor = 8;

    /**
     * Pixels per '0' in the workbook font, rounded to a whole number.
     */
    private short digitWidth;

    /**
     * Width used for any column that has no entry.
     */
    private short pixelWidth;

    private short padding;

    /**
     * Constructor
     * 
     * @param owner
     * @param fontFormat is used for calculate the size of the character.
     */
    public ColumnFormatTable(Workbook owner, FontFormat fontFormat) {
        this.owner = owner;

        // Must run before the table is used; getWidth and every conversion depend on digitWidth.
        updateMetrics(fontFormat);
    }

    /**
     * Each entry is cloned, so later changes to the copy's cells do not reach the source table.
     */
    protected ColumnFormatTable(ColumnFormatTable other) {
        owner = other.owner;
        digitWidth = other.digitWidth;
        pixelWidth = other.pixelWidth;
        entryCount = other.entryCount;

        // deep copy of entries
        for (int ei = 0; ei < entryCount; ei++) {
            entries[ei] = (OutlineCell)other.entries[ei].clone();
        }
    }

    /**
     * set font for preparing conversion between pixel and character width. get the string length of the sample string for width of the column.
     * 
     * @param fontFormat
     */
    public final void updateMetrics(FontFormat fontFormat) {
        Font f = fontFormat.getFont().deriveFont(FontFormat.scaleSize(fontFormat.getFontSize(), 1.0F));
        // Identity transform with antialiasing and fractional metrics off, so the bounds are in
        // plain font units.
        GlyphVector gv =
                f.createGlyphVector(new FontRenderContext(new AffineTransform(), false, false), SAMPLE_TEXT);
        // Adding 0.5 before the cast rounds to nearest. For example, an average of 6.6 gives 7 and
        // 6.4 gives 6.
        digitWidth = (short)((gv.getVisualBounds().getWidth() / SAMPLE_TEXT.length()) + 0.5);

        // digitWidth is set first because getPadding reads it. For example, digitWidth 7 gives
        // padding 5, 5/8 = 0 in integer math, and (7 + 1 + 0) * 8 = 64.
        pixelWidth = (short)((digitWidth + 1 + (getPadding() / 8)) * rowHeightFactor);
    }

    /**
     * Converts a width in characters to pixels.
     * 
     * @param width The width in chars.
     * @return the width in pixels.
     */
    protected final short toPixels(double width) {
        // Rounds half up for positive widths. For example, 8.43 chars at 7 px is 59.01, giving 59.
        // Results above 32767 wrap when cast to short.
        return (short)(width * getDigitWidth() + 0.5);
    }

    public final double toCharUnits(short pixels) {
        // Division is in double, so nothing is truncated. A digitWidth of 0 yields Infinity or NaN
        // rather than an exception.
        return pixels / getDigitWidth();
    }

    /**
     * Returns width of one digit in pixels.
     */
    public final double getDigitWidth() {
        return digitWidth;
    }

    /**
     * Default pixel width, as set by updateMetrics or setWidth.
     */
    public final short getWidth() {
        return pixelWidth;
    }

    /**
     * Returns the default column width in character units.
     */
    public final double getWidthInChars() {
        return toCharUnits(pixelWidth);
    }

    /**
     * Returns the default width of the columns scaled by the specified ratio.
     * 
     * @param ratio ratio of scaling.
     */
    public final short scaleWidth(float ratio) {
        // Rounded to nearest. For example, 64 * 1.5 = 96 and 64 * 0.9 = 57.6, giving 58.
        return (short)((pixelWidth * ratio) + 0.5);
    }

    public final void setWidth(short width) {
        this.pixelWidth = width;
    }

    public final short getPadding() {
        // Always odd. digitWidth 7 gives (1 + 1) * 2 + 1 = 5, and digitWidth 9 gives (2 + 1) * 2 +
        // 1 = 7.
        return (short)((short)((digitWidth - 1) / 4 + 1) * 2 + 1);
    }

    public final double getPaddingInChars() {
        return toCharUnits(getPadding());
    }

    /**
     * Sets the width of the columns based on the specified amount of char units which is converted to pixels.
     * 
     * @param widthInChars The width in chars.
     */
    public final void setWidthInChars(double widthInChars) {
        setWidth(toPixels(widthInChars));
    }

    /**
     * Returns the width in pixels of the given column.
     * 
     * @param colIndex index of the specified column. (0 based).
     */
    public final short getColumnWidth(int colIndex) {
        // A column without its own entry reports the default width.
        return getEntryWidth(findEntry(colIndex));
    }

    private short getEntryWidth(OutlineCell entry) {
        if (entry == null) {
            return getWidth();
        }
        return entry.getValueA();
    }

    /**
     * Returns the offset of the given column.
     * 
     * @param colIndex index of the specified column. (0 based).
     */
    public final short getColumnOffset(int colIndex) {
        return getEntryOffset(findEntry(colIndex));
    }

    private short getEntryOffset(OutlineCell entry) {
        if (entry == null) {
            // A column without an entry reports the default width as its offset.
            return getWidth();
        }
        return entry.getEffectiveValue();
    }

    /**
     * Returns the sum of the offsets of the given columns.
     * 
     * @param startColIndex starting column index.
     * @param endColIndex ending column index.
     */
    public final int sumOffsets(int startColIndex, int endColIndex) {
        int sum = 0;

        // Both ends are inclusive; start > end gives 0. Each step searches the entries again from
        // the start.
        for (int colIndex = startColIndex; colIndex <= endColIndex; colIndex++) {
            sum += getColumnOffset(colIndex);
        }

        return sum;
    }

    /**
     * Returns the scaled width for a specific column in pixels
     * 
     * @param colIndex the given column index.
     * @param scaleFactor the scale value.
     */
    public final short getScaledWidth(int colIndex, float scaleFactor) {
        return getScaledEntryWidth(findEntry(colIndex), scaleFactor);
    }

    private short getScaledEntryWidth(OutlineCell entry, float scaleFactor) {
        if (entry == null) {
            return scaleWidth(scaleFactor);
        }

        // Hidden is honoured only for columns with an entry. A missing entry always yields the
        // scaled default width.
        if (entry.isHidden()) {
            return 0;
        }

        return (short)((entry.getValueA() * scaleFactor) + 0.5);
    }

    /**
     * Returns the width for the given column in character units.
     * 
     * @param colIndex given column index
     */
    public final double getColumnWidthInChars(int colIndex) {
        return toCharUnits(getScaledWidth(colIndex, 1.0f));
    }

    /**
     * Finds the unique column entry for a specified column and returns the value of it.
     * 
     * @param colIndex given column index
     */
    public final short getColumnValue(int colIndex) {
        OutlineCell entry = findUniqueEntry(colIndex, colIndex);
        // 0 means the column has no entry.
        if (entry == null) {
            return 0;
        }

        return entry.getValueB();
    }

    /**
     * Gets an entry at specified index.
     * 
     * @param index the specified index
     */
    public final OutlineCell getEntryAt(int index) {
        // Raw slot access: slots at or past size() are null, and indices outside 0..255 throw.
        return entries[index];
    }

    /**
     * Finds unique entry for a specified column index.
     * 
     * @param column the specified column index
     */
    public final OutlineCell findEntry(int column) {
        return findUniqueEntry(column, column);
    }

    /**
     * Finds unique entry for a specified range.
     * 
     * @param range the specified range
     */
    public final OutlineCell findEntryForSpan(IndexRange range) {
        return findUniqueEntry(range.getStart(), range.getEnd());
    }

    /**
     * Columns without an entry are not checked, so a range with no entries returns true.
     */
    public final boolean allHaveValue(IndexRange range, short columns) {
        boolean all = true;

        int count = ColumnFormatTable.CAPACITY;
        int index = 0;

        // Relies on entries being sorted by start and packed from slot 0: the scan stops at the
        // first null slot or the first entry past the range.
        while (index < count && entries[index] != null) {
            if (entries[index].getRange().overlaps(range.getStart(), range.getEnd())) {
                if (entries[index].getValueB() != columns) {
                    all = false;
                }
            } else if (entries[index].getRange().getStart() > range.getEnd()) {
                return all;
            }

            index++;
        }

        return all;
    }

    /**
     * Returns whether an entry of the table carries the given format index.
     */
    public final boolean hasStyle(short style) {
        for (int i = 0; i < entryCount; i++) {
            if (entries[i].getValueB() == style) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits all <code>OutlineCells</code> that crosses into a given range.
     * 
     * @param start start number
     * @param end end number
     */
    public final void splitSpans(int start, int end) {
        // Each multi-column entry overlapping start..end becomes single-column entries that copy
        // its width, value and options.
        for (int ei = 0; ei <= MAX_INDEX && entries[ei] != null; ei++) {

            IndexRange entryRange = entries[ei].getRange();
            int eStart = entryRange.getStart();
            if (eStart > end) {
                break;
            }
            int eSpan = entryRange.getLength();

            if (entryRange.overlaps(start, end) && eSpan > 1) {
                if ((ei + eSpan + size()) - (ei + 1) < MAX_INDEX) {
                    System.arraycopy(entries, ei + 1, entries, ei + eSpan, size() - (ei + 1));
                }
                // The original entry keeps only its first column; the loop below fills the
                // following slots.
                entryRange.setEnd(eStart);
                for (int i = 1; i < eSpan; i++) {
                    entries[ei + i] = new ColumnCell(eStart + i, eStart + i, entries[ei].getValueA(), entries[ei].getValueB());
                    entries[ei + i].setFlags(entries[ei].getFlags());
                    entryCount++;
                }
                // Skips past the single-column entries just created.
                ei = ei + eSpan - 1;
            }
        }
    }

    /**
     * Creates a new entry for a specified column, if doesn't exist.
     * 
     * @param column the given column index
     */
    public final OutlineCell getOrCreateEntry(int column) {
        // The returned entry always covers this column alone; a shared span is split first.
        OutlineCell oe = findEntry(column);
        if (oe == null) {
            oe = new ColumnCell(column, column, getWidth(), (short)0);
            setEntry(column, oe);
        } else if (oe.getRange().getLength() > 1) {
            splitSpans(oe.getRange().getStart(), oe.getRange().getEnd());

            // Looked up again because splitting replaced the slots.
            oe = findEntry(column);
        }

        return oe;
    }

    /**
     * this method use parameters as IndexRange values
     */
    private OutlineCell findUniqueEntry(int start, int end) {
        // Returns null when nothing overlaps start..end, the one overlapping entry, or
        // AMBIGUOUS_ENTRY when more than one overlaps.
        OutlineCell retOE = null;

        int index = 0;

        while (index <= MAX_INDEX && entries[index] != null) {
            if (entries[index].getRange().overlaps(start, end)) {
                if (retOE == null) {
                    retOE = entries[index];
                } else {
                    return AMBIGUOUS_ENTRY;
                }
            } else if (entries[index].getRange().getStart() > end) {
                return retOE;
            }

            index++;
        }

        return retOE;
    }

    /**
     * Insert an OutlineCell to the column table.
     * 
     * @param cell the given Outline cell.
     */
    public final void insertEntry(OutlineCell cell) {
        // Keeps entries sorted by start. The new cell takes over the columns it covers, and
        // existing entries are trimmed or split around it.
        for (int i = 0; i <= MAX_INDEX; i++) {
            // An empty slot means every existing entry starts before the cell, so it is appended.
            if (entries[i] == null) {
                entries[i] = cell;
                entryCount++;
                return;
            }
            if (cell.getRange().getStart() < entries[i].getRange().getStart()) {
                // The cell ends before entry i starts; later entries shift right by one.
                if (cell.getRange().getEnd() < entries[i].getRange().getStart()) {
                    System.arraycopy(entries, i, entries, i + 1, entryCount - i);
                    entries[i] = cell;
                    entryCount++;
                    return;
                } else if (cell.getRange().getEnd() < entries[i].getRange().getEnd()) {
                    // The cell covers the head of entry i; that entry now starts after the cell.
                    System.arraycopy(entries, i, entries, i + 1, entryCount - i);
                    entries[i] = cell;
                    entries[i + 1].getRange().setStart(cell.getRange().getEnd() + 1);
                    entryCount++;
                    return;
                } else if (cell.getRange().getEnd() == entries[i].getRange().getEnd()) {
                    entries[i] = cell;
                    return;
                } else if (cell.getRange().getEnd() > entries[i].getRange().getEnd()) {
                    // The cell runs past entry i. Its part up to that entry's end replaces the
                    // entry, and the rest is carried to later slots.
                    OutlineCell cell2 = (OutlineCell)cell.clone();
                    cell2.getRange().setEnd(entries[i].getRange().getEnd());
                    cell.getRange().setStart(entries[i].getRange().getEnd() + 1);
                    entries[i] = cell2;
                    continue;
                }
            } else if (cell.getRange().getStart() == entries[i].getRange().getStart()) {
                if (cell.getRange().getEnd() == entries[i].getRange().getEnd()) {
                    entries[i] = cell;
                    return;
                } else if (cell.getRange().getEnd() < entries[i].getRange().getEnd()) {
                    System.arraycopy(entries, i, entries, i + 1, entryCount - i);
                    entries[i] = cell;
                    entries[i + 1].getRange().setStart(cell.getRange().getEnd() + 1);
                    entryCount++;
                    return;
                } else {
                    OutlineCell cell2 = (OutlineCell)cell.clone();
                    cell2.getRange().setEnd(entries[i].getRange().getEnd());
                    cell.getRange().setStart(entries[i].getRange().getEnd() + 1);
                    entries[i] = cell2;
                    continue;
                }
            } else if (cell.getRange().getStart() > entries[i].getRange().getStart()) {
                // The cell starts inside entry i.
                if (entries[i].getRange().intersects(cell.getRange())) {
                    if (cell.getRange().getEnd() < entries[i].getRange().getEnd()) {

                        // The cell lies strictly inside entry i, which is split in three. For
                        // example, entry 2..9 with cell 4..5 gives 2..3, 4..5 and 6..9.
                        OutlineCell cell2 = (OutlineCell)entries[i].clone();
                        cell2.getRange().setStart(cell.getRange().getEnd() + 1);

                        entries[i].getRange().setEnd(cell.getRange().getStart() - 1);

                        if (entries[i + 1] != null) {
                            System.arraycopy(entries, i + 1, entries, i + 3, entryCount - i);
                        }
                        entries[i + 1] = cell;
                        entries[i + 2] = cell2;

                        entryCount += 2;
                        return;

                    } else if (cell.getRange().getEnd() <= entries[i].getRange().getEnd()) {
                        // The cell ends where entry i ends; entry i keeps only the columns before
                        // the cell.
                        entries[i].getRange().setEnd(cell.getRange().getStart() - 1);
                        if (entries[i + 1] != null) {
                            System.arraycopy(entries, i + 1, entries, i + 2, entryCount - i);
                        }

                        entries[i + 1] = cell;
                        entryCount++;
                        return;

                    } else {
                        // The cell runs past entry i. Its head up to that entry's end goes in now,
                        // and the remainder stays in cell for the next slots.
                        OutlineCell cell2 = (OutlineCell)cell.clone();
                        cell2.getRange().setEnd(entries[i].getRange().getEnd());

                        entries[i].getRange().setEnd(cell.getRange().getStart() - 1);

                        if (entries[i + 1] != null) {
                            System.arraycopy(entries, i + 1, entries, i + 2, entryCount - i);
                        }

                        cell.getRange().setStart(cell2.getRange().getEnd() + 1);

                        entries[i + 1] = cell2;
                        entryCount++;
                        i++;
                    }
                }
            }

        }
    }

    /**
     * Inserts the given <code>OutlineCell</code> to the column table.
     * 
     * @param column the start column index
     * @param oe the given Outline cell.
     */
    public final void setEntry(int column, OutlineCell oe) {
        // Placement comes from the cell's own range. A null cell is dropped.
        if (oe != null) {
            insertEntry(oe);
        }
    }

    public final int getFirstIndex() {
        // An empty table reports MIN_INDEX here, while getLastIndex reports -1.
        if (entryCount == 0) {
            return MIN_INDEX;
        }
        return entries[0].getRange().getStart();
    }

    /**
     * Obtains the end index of the last entry.
     */
    public final int getLastIndex() {
        if (entryCount == 0) {
            return -1;
        }
        return entries[entryCount - 1].getRange().getEnd();
    }

    public final int getLastNonZeroIndex() {
        if (entryCount == 0) {
            return -1;
        }

        for (int i = entryCount - 1; i > -1; i--) {
            if (entries[i].getValueB() != 0) {
                // Returns the start of the last entry with a non-zero value, not its end.
                return entries[i].getRange().getStart();
            }
        }

        return -1;
    }

    /**
     * Returns how many OutlineCells are added to column table.
     */
    public final int size() {
        return entryCount;
    }

    /**
     * Returns clone which is deep copy of this.
     */
    public Object clone() {
        return new ColumnFormatTable(this);
    }

    public final boolean allMatchWidth(short width) {
        if (entryCount == 0) {
            return true;
        }

        // Scans every slot and skips nulls.
        // Like a row's canApplyStyle, an entry matches with the given format and no flags.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && !entries[i].matchesValue(width)) {
                return false;
            }
        }

        return true;
    }

    /**
     * sets the attribute value of the OutlineCell in the specified column range.
     * 
     * @param attrNum the column attribute number.
     * @param attrValue the column attribute value.
     * @param range the specified column range.
     */
    public final void applyAttribute(int attrNum, short attrValue, IndexRange range) {
        // Acts only when bit 2 of attrNum is set; any other attribute number leaves the table
        // unchanged.
        if ((attrNum & 2) == 2) {
            int index = findIndexFor(range);

            if (entries[index] == null) {
                return;
            }

            // The entry begins before the range, so it is split at range start; the left part
            // keeps its old attributes.
            // The loop below handles the right part.
            if (entries[index].getRange().getStart() < range.getStart()) {
                OutlineCell newEntry = (OutlineCell)entries[index].clone();
                newEntry.getRange().setStart(range.getStart());
                entries[index].getRange().setEnd(range.getStart() - 1);

                System.arraycopy(entries, index + 1, entries, index + 2, entryCount - (index + 1));
                index++;
                entries[index] = newEntry;
                entryCount++;
            }

            int keepIndex = index;

            for (; index < entryCount && entries[index].getRange().getStart() <= range.getEnd(); index++) {
                // Entries lying wholly inside the range receive the attribute.
                // Those still differing from the default move down over the dropped ones.
                if (range.contains(entries[index].getRange())) {

                    entries[index].mergeWith(attrNum, attrValue);
                    if (!entries[index].matchesLevel(attrValue, pixelWidth)) {
                        entries[keepIndex++] = entries[index];
                    }
                } else if (range.intersects(entries[index].getRange())) {
                    OutlineCell newEntry = (OutlineCell)entries[index].clone();
                    newEntry.getRange().setEnd(range.getEnd());
                    entries[index].getRange().setStart(range.getEnd() + 1);
                    newEntry.mergeWith(attrNum, attrValue);
                    if (!newEntry.matchesLevel(attrValue, pixelWidth)) {
                        if (index > keepIndex) {
                            entries[keepIndex] = newEntry;
                            keepIndex++;
                            break;
                        }

                        System.arraycopy(entries, index, entries, index + 1, entryCount - index);
                        entries[index] = newEntry;
                        index++;
                        keepIndex++;
                        entryCount++;
                    }

                    break;
                }
            }

            if (index > keepIndex) {
                for (; index < entryCount; index++) {
                    entries[keepIndex++] = entries[index];
                }

                entryCount = keepIndex;

                while (index > entryCount) {
                    entries[--index] = null;
                }
            }
        }
    }

    /**
     * Deletes the columns in range and moves later entries left by the range length.
     */
    public final void removeSpan(IndexRange range) {
        int index = findIndexFor(range);

        if (entries[index] == null) {
            return;
        }

        boolean fillNeeded = false;
        if (range.getStart() < entries[index].getRange().getStart()) {
            if (range.getEnd() >= entries[index].getRange().getStart()) {
                if (range.getEnd() < entries[index].getRange().getEnd()) {
                    entries[index].getRange().setStart(range.getEnd() + 1);
                } else if (range.getEnd() == entries[index].getRange().getEnd()) {
                    System.arraycopy(entries, index + 1, entries, index, entryCount - (index + 1));

                    entryCount--;
                    entries[entryCount] = null;
                } else {
                    fillNeeded = true;
                }
            }
        } else if (range.getStart() == entries[index].getRange().getStart()) {
            if (range.getEnd() < entries[index].getRange().getEnd()) {
                entries[index].getRange().setStart(range.getEnd() + 1);
            } else if (range.getEnd() == entries[index].getRange().getEnd()) {
                System.arraycopy(entries, index + 1, entries, index, entryCount - (index + 1));

                entryCount--;
                entries[entryCount] = null;
            } else {
                fillNeeded = true;
            }
        } else if (range.getEnd() < entries[index].getRange().getEnd()) {
            // A range inside the entry shortens it. For example, entry 2..9 with range 4..5 gives
            // 2..7.
            entries[index].getRange().setEnd(entries[index].getRange().getEnd() - range.getLength());

            index++;
        } else if (range.getEnd() == entries[index].getRange().getEnd()) {
            entries[index].getRange().setEnd(range.getStart() - 1);

            index++;
        } else {
            // The range runs past this entry; later steps look at the entries beyond this one.
            entries[index].getRange().setEnd(range.getStart() - 1);
            fillNeeded = true;

            index++;
        }

        if (fillNeeded == true) {
            int noRemove = 0;

            // Entries wholly inside the range are removed together as one block.
            while (index + noRemove < entryCount && range.contains(entries[index + noRemove].getRange())) {
                noRemove++;
            }

            if (noRemove > 0) {
                System.arraycopy(entries, index + noRemove, entries, index, entryCount - (index + noRemove));

                for (int i = index + entryCount - (index + noRemove); i < entryCount; i++) {
                    entries[i] = null;
                }

                entryCount -= noRemove;
            }

            // An entry only partly covered keeps just its columns after the range.
            if (entries[index] != null && range.intersects(entries[index].getRange())) {
                entries[index].getRange().setStart(range.getEnd() + 1);
            }
        }

        for (; index < entryCount; index++) {
            entries[index].getRange().shift(-range.getLength());
        }
    }

    /**
     * Opens range length columns at range start. An entry that straddles the start widens, up to
     * column 255, and later entries move right.
     */
    public final void shiftSpan(IndexRange range) {

        final int index = findIndexFor(range);

        if (entries[index] == null) {
            return;
        }

        int i = index;

        if (entries[i].getRange().getStart() < range.getStart()) {
            entries[i].getRange().setEnd(Math.min(MAX_INDEX, entries[i].getRange().getEnd() + range.getLength()));
            i++;

        }

        int count = entryCount;

        for (; i < count; i++) {
            entries[i].getRange().shift(range.getLength());

            // An entry pushed wholly past MAX_INDEX is dropped; one that only crosses it is
            // clipped to end at 255.
            if (entries[i].getRange().getStart() > MAX_INDEX) {
                entries[i] = null;
                entryCount--;
            } else if (entries[i].getRange().getEnd() > MAX_INDEX) {
                entries[i].getRange().setEnd(MAX_INDEX);
            }
        }
    }

    /**
     * Finds the index of the first entry that ends at or after the start of the specified range.
     */
    private int findIndexFor(IndexRange range) {
        // Returns entryCount when no entry qualifies; callers then test that slot for null.
        int i = 0;
        while (i < entryCount) {
            if ((entries[i] != null) && (entries[i].getRange().getEnd() >= range.getStart())) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Adds an entry with the given value over the range.
     * 
     * @param range the specified range.
     * @param value the value of the new entry.
     */
    void addSpan(IndexRange range, short value) {
        insertEntry(new OutlineCell(range.getStart(), range.getEnd(), getWidth(), value));
    }

    /**
     * Attach the context of all OutlineCells to this column entry table.
     * 
     * @param newBook the new workbook to hold this column entry table.
     */
    public void attachContext(Workbook newBook) {
        for (int i = 0; i < entryCount; i++) {
            // Receives the current owner and the new book.
            entries[i].shiftIndex(owner, newBook);
        }
        owner = newBook;
    }

    public OutlineCell[] toArray() {
        // Returns the backing array itself, so changes through it alter this table.
        return entries;
    }

    /**
     * Set all cells in the given range.
     * 
     * @param column the starting index
     * @param n the ending index.
     * @param setFlag the flag value to set.
     */
    public final void setFlagRange(int column, int n, boolean setFlag) {
        // Sets the hidden flag for columns column..n inclusive, splitting or creating entries so
        // that exactly those columns change.
        if (column > n) {
            return;
        }

        int who;
        for (who = 0; who <= MAX_INDEX && entries[who] != null; who++) {

            if (entries[who].getRange().getStart() == column) {
                if (entries[who].getRange().getEnd() == n) {
                    entries[who].setHiddenFlag(setFlag);
                    break;
                } else if (entries[who].getRange().getEnd() > n) {
                    {
                        // The entry extends past n and is split at n + 1, so the flag lands only
                        // on column..n.
                        splitEntryAt(who, n + 1);

                        entries[who].setHiddenFlag(setFlag);
                        break;
                    }
                } else {
                    entries[who].setHiddenFlag(setFlag);
                    // The entry ends before n. It is flagged, and the scan continues from the next
                    // column.
                    column = entries[who].getRange().getEnd() + 1;
                }
            } else if (entries[who].getRange().getStart() > column) {
                if (entries[who].getRange().getStart() == n) {
                    // Fills the gap before the next entry with a default-width entry. After
                    // insertion the old entry sits at who + 1.
                    OutlineCell oe = new ColumnCell(column, entries[who].getRange().getStart() - 1, getWidth(), (short)0);
                    oe.setHiddenFlag(setFlag);
                    insertEntry(oe);
                    column = entries[who + 1].getRange().getStart();
                } else if (entries[who].getRange().getStart() <= n) {
                    {
                        OutlineCell oe = new ColumnCell(column, entries[who].getRange().getStart() - 1, getWidth(), (short)0);
                        oe.setHiddenFlag(setFlag);
                        insertEntry(oe);

                        column = entries[who + 1].getRange().getStart();
                    }
                }
            } else {
                if (entries[who].getRange().getEnd() == column) {
                    // The entry starts before column and is split at column, so a later pass finds
                    // an entry starting exactly there.
                    splitEntryAt(who, column);
                } else if (entries[who].getRange().getEnd() > column) {
                    splitEntryAt(who, column);
                }
            }
        }

        // The scan stopped at the first empty slot. Any columns left past the last entry get one
        // new entry.
        if (entries[who] == null) {

            OutlineCell ce = new ColumnCell(column, n, getWidth(), (short)0);
            ce.setHiddenFlag(setFlag);
            insertEntry(ce);
        }

        // Listeners are told "cellData" changed on every call with column <= n.
        CalcSettings settings = AppEnvironment.getInstance().getSettings();
        if (settings != null) {
            settings.firePropertyChange(new PropertyChangeInfo(this, "cellData", null, null));
        }
    }

    /**
     * Set all cells in the given ranges.
     * 
     * @param columnRangeList the column range list of the selected area.
     * @param setFlag the flag value to set.
     */
    public final void setFlagRanges(SelectionRegion columnRangeList, boolean setFlag) {
        for (int i = 0; i < columnRangeList.size(); i++) {
            setFlagRange(columnRangeList.getRange(i).getFirstColumn(), columnRangeList.getRange(i).getLastColumn(), setFlag);
        }
    }

    /**
     * Updates the neighboring column of the given column and sets its flag if the given column has a higher outline level.
     * 
     * @param column
     * @param setFlag
     */
    public void updateNeighborFlag(int column, boolean setFlag) {
        // if in RTL, then the neighbor is the one on the right
        boolean rightToLeft = ViewManager.getInstance().getBook().getActiveSheet().getViewSettings().isRightToLeft();

        // The neighbor is column - 1 left to right and column + 1 right to left.
        int neighborColumn = -1;
        int columnA = column;
        if (rightToLeft) {
            neighborColumn = column + 1;
            columnA = column;
        } else {
            neighborColumn = column - 1;
        }
        // A neighbour outside the sheet is left alone.
        if (neighborColumn < MIN_INDEX || neighborColumn > MAX_INDEX) {
            return;
        }
        byte levelA = 0;
        // A missing neighbor counts as level 10, so the collapse flag is set only if this column's
        // level exceeds 10.
        byte levelN = 10; // used when the neighbor has no entry
        OutlineCell cellA = findEntry(columnA);
        // Re-applying the neighbor's own hidden state does not change it, but gives the neighbor
        // an entry of its own for the lookup below.
        setFlagRange(neighborColumn, neighborColumn, ((findEntry(neighborColumn) == null) ? false : findEntry(neighborColumn).isHidden()));
        OutlineCell cellN = findEntry(neighborColumn);
        if (cellA == null) {
            return;
        }
        levelA = cellA.getLevel();
        levelN = ((cellN == null) ? 10 : cellN.getLevel());
        if (levelA > levelN) {
            cellN.setCollapsed(setFlag);
        }
        return;
    }

    /**
     * @param rIndex
     * @param index
     */
    public void splitEntryAt(int rIndex, int index) {
        // Splits entry rIndex at column index. For example, 3..8 split at 5 gives 3..4 and 5..8.
        // Later entries first move right by one.
        if (rIndex + 1 < size()) {
            System.arraycopy(entries, rIndex + 1, entries, rIndex + 2, size() - (rIndex + 1));
        }
        entries[rIndex + 1] =
                new ColumnCell(index, entries[rIndex].getRange().getEnd(), entries[rIndex].getValueA(), entries[rIndex].getValueB());
        entries[rIndex].getRange().setEnd(index - 1);

        // The new right part carries over width, value and all flags.
        entries[rIndex + 1].setFlags(entries[rIndex].getFlags());
        entryCount++;
    }

}
