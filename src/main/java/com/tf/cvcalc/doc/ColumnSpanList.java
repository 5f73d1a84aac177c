/*
 * Keeps ColumnSpans in a growable array whose first cellCount slots are used, in insertion order
 * until a level query sorts it. addCell appends and drops spans above level 7. removeCell and
 * removeAt shift later entries left and null the freed slot, and indexOfCell matches by first and
 * last position only. getCellsByLevel and getRangeIndices sort the array in place before scanning,
 * so an index held from earlier may point at another span afterwards. getCellArray hands out the
 * backing array itself, and addCell replaces that array with a larger one when it is full, so a
 * caller's earlier reference to it can go stale.
 */
package com.tf.cvcalc.doc;

import com.tf.common.debug.Debug;

import java.util.Arrays;

/**
 * A list of ColumnSpans. This keeps a list of ColumnSpans, providing
 * related methods.
 *
 */
public class ColumnSpanList {

    /**
     * The spans; only the first cellCount entries are used.
     */
    private ColumnSpan cells[] = new ColumnSpan[3];

    /**
     * The size of this list.
     */
    private int cellCount = 0;

    /**
     * Constructor.
     * Initialize the range list with a ColumnSpan array.
     * @param spans An ColumnSpan array.
     * @param count The number of used entries of the ColumnSpan array.
     */
    public ColumnSpanList(ColumnSpan[] spans, int count) {
        // The given array is kept as is and not copied, so later adds write into it until it is
        // full. It must be non-null for addCell to work, and only the first count entries are
        // read.
        cells = spans;
        cellCount = count;
    }

    /**
     * Constructor.
     */
    public ColumnSpanList() {
    }

    /**
     * Search last ColumnSpan overlapped with the given range.
     * @param span The range to search.
     * @param end the index after the last ColumnSpan to check.
     * @return a ColumnSpan.
     */
    public ColumnSpan findLastMatchBefore(ColumnSpan span, int end) {
        // Scans backwards from end - 1, so the result is the last overlapping span before end. end
        // must not exceed size(), or unused null slots are dereferenced.
        for (int idx = end - 1; idx > -1; idx--) {
            // Example: with end 3, indexes 2, 1 and 0 are checked in that order, and the first
            // span whose overlaps call returns true is returned.
            if (cells[idx].overlaps(span)) {
                return cells[idx];
            }
        }
        // null when nothing overlaps or end is 0 or less.
        return null;
    }

    /**
     * Sort the list, then get the ColumnSpans from the first up to the
     * last one at the given level.
     *
     * @param level a level of cell.
     * @return an array of ColumnSpan.
     */
    public ColumnSpan[] getCellsByLevel(int level) {
        // This sorts the list itself, so the returned slice follows the sorted order.
        sortCells();
        // first stays -1 until a span at the level is seen, and last is overwritten on that first
        // match.
        int first = -1;
        int last = 0;
        for (int idx = 0; idx < cellCount; idx++) {
            // The slice runs from the first span at the level to the last one, including any
            // spans in between. A single match gives a one-element array.
            if (first == -1 && (cells[idx].getLevel() == level)) {
                last = idx;
                first = idx;
            } else if ((first > -1) && (cells[idx].getLevel() == level)) {
                last = idx;
            }
        }
        if (first > -1) {
            // Example: if indexes 1 and 3 have the level, the result holds indexes 1, 2 and 3,
            // three spans.
            ColumnSpan result[] = new ColumnSpan[last - first + 1];
            System.arraycopy(cells, first, result, 0, last - first + 1);
            return result;
        }
        // The result is null, not an empty array, when no span has the level.
        return null;
    }

    /**
     * Get the first and last index that matches a level.
     * @param level A level.
     * @return a pair of int.
     */
    public int[] getRangeIndices(int level) {
        // This sorts the list itself, so the returned indices refer to the sorted order.
        sortCells();
        int first = -1;
        int last = 0;
        for (int idx = 0; idx < cellCount; idx++) {
            if (first == -1 && (cells[idx].getLevel() == level)) {
                last = idx;
                first = idx;
            } else if ((first > -1) && (cells[idx].getLevel() == level)) {
                last = idx;
            } else if ((first > -1) && ((cells[idx].getLevel() + 1) == level)) {
                break;
            }
        }
        if (first > -1) {
            return new int[] {first, last};

        }
        // null when no span has the level.
        return null;
    }

    /**
     * Remove the specified ColumnSpan.
     * @param span A ColumnSpan.
     */
    public void removeCell(ColumnSpan span) {
        int found = indexOfCell(span);
        if (found != -1) {
            // Later entries shift left over the match, which is found by first and last only.
            System.arraycopy(cells, found + 1, cells, found, (cellCount - found) - 1);
            // The freed tail slot is cleared so it holds no leftover reference, and the count
            // drops by one. A span that is not found leaves the list unchanged.
            cells[--cellCount] = null;
        }
    }


    /**
     * Get the maximum level of all ColumnSpans.
     * @return the maximum level of ColumnSpans.
     */
    public int getMaxLevel() {
        // Starts at 0, so an empty list gives 0.
        int max = 0;
        for (int idx = 0; idx < cellCount; idx++) {
            // Levels below 0 never win, because max starts at 0.
            max = Math.max(cells[idx].getLevel(), max);
        }
        return max;
    }

    /**
     * Get the maximum last position of all ColumnSpans.
     * @return the maximum value.
     */
    public int getMaxLast() {
        // An empty list gives 0, and so does a list whose last positions are all negative.
        int max = 0;
        for (int idx = 0; idx < cellCount; idx++) {
            max = Math.max(cells[idx].getLast(), max);
        }
        return max;
    }

    /**
     * Remove the ColumnSpan at the specified index.
     * @param index the index of the ColumnSpan.
     * @return the removed ColumnSpan .
     */
    public ColumnSpan removeAt(int index) {
        // index must be below size(). The span is read before the shift overwrites its slot.
        ColumnSpan result = cells[index];
        // Nothing needs to shift when the last entry is removed. The freed tail slot is nulled
        // below either way.
        if ((cellCount - index) - 1 > 0) {
            System.arraycopy(cells, index + 1, cells, index, (cellCount - index) - 1);
        }
        cells[--cellCount] = null;
        return result;
    }

    /**
     * Add a ColumnSpan; spans with a level above 7 are ignored.
     * @param span a ColumnSpan.
     */
    public void addCell(ColumnSpan span) {
        // Levels above 7 are dropped silently and the size is unchanged.
        if (span.getLevel() > 7) {
            return;
        }
        // The array is full once cellCount reaches its length.
        if (cellCount > (cells.length - 1)) {
            // The array grows by half plus one: 3, 5, 8, 13. The +1 keeps growth going from a
            // length of 0 or 1.
            ColumnSpan temp[] = new ColumnSpan[(cells.length * 3) / 2 + 1];
            System.arraycopy(cells, 0, temp, 0, cells.length);
            cells = temp;
        }
        // The span is stored by reference, not copied, so later changes to it show in the list.
        cells[cellCount++] = span;
    }

    /**
     * Get the index of the ColumnSpan with the same first and last position.
     * @param span The range.
     * @return the index of the ColumnSpan.
     */
    public int indexOfCell(ColumnSpan span) {
        for (int idx = 0; idx < cellCount; idx++) {
            // Only first and last are compared, not the level. The earliest match wins.
            if ((cells[idx].getFirst() == span.getFirst()) && (cells[idx].getLast() == span.getLast())) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Convert this list to an array of ColumnSpans.
     * @return a ColumnSpan array.
     */
    public ColumnSpan[] toArray() {
        // A new array holding only the used entries.
        ColumnSpan result[] = new ColumnSpan[cellCount];
        System.arraycopy(cells, 0, result, 0, cellCount);
        return result;
    }

    /**
     * Get the length of this list.
     * @return the length of this list.
     */
    public int size() {
        return cellCount;
    }

    /**
     * Get a ColumnSpan specified with the index.
     * @param index the index of a ColumnSpan.
     * @return a ColumnSpan.
     */
    public ColumnSpan getCell(int index) {
        // An index at or past size() gives null. A negative index throws.
        if (index >= cellCount) {
            return null;
        }
        return cells[index];
    }

    /**
     * Set the ColumnSpan at the specified cell index.
     * @param index the index of cell.
     * @param span a new ColumnSpan.
     */
    public void setCell(int index, ColumnSpan span) {
        // An index at or past size() is ignored silently.
        if (index < cellCount) {
            cells[index] = span;
        }
    }

    /**
     * Get a copy of the largest ColumnSpan.
     * @return the largest ColumnSpan.
     */
    public ColumnSpan getLargestCell() {
        // Because maxLength starts at 0, spans of length 0 or less are never chosen. Ties keep the
        // earliest span.
        int maxLength = 0;
        int maxIndex = -1;
        for (int idx = 0; idx < cellCount; idx++) {
            // length is computed by ColumnSpan itself.
            int length = cells[idx].length();
            if (length > maxLength) {
                maxLength = length;
                maxIndex = idx;
            }
        }
        if (maxIndex == -1) {
            return null;
        }
        // A new span is returned, so the caller can change it without touching the list.
        return new ColumnSpan(
            cells[maxIndex].getFirst(),
            cells[maxIndex].getLast(),
            cells[maxIndex].getLevel());
    }

    /**
     * Sort the ColumnSpans.
     */
    public void sortCells() {
        // Only the used entries are sorted, by ColumnSpan's natural ordering.
        Arrays.sort(cells, 0, cellCount);
    }

    /**
     * Print all ColumnSpans for debug.
     */
    public void dump() {
        // Nothing is printed unless Debug.DEBUG is true.
        if (Debug.DEBUG) {
            System.out.println("[" + cellCount + "]" + "########");
            for (int idx = 0; idx < cellCount; idx++) {
                System.out.println(cells[idx]);
            }
            System.out.println("###########");
        }
    }

    /**
     * Get an array of the ColumnSpans.
     * @return an array of the ColumnSpans.
     */
    public ColumnSpan[] getCellArray() {
        // The internal array itself is returned, including unused slots past size(). Writes to it
        // change the list.
        return cells;
    }
}
