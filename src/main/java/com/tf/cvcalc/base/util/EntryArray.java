/*
 * Stores one row's entries in a dense array that covers only the span from the first to the last
 * stored index. setCell grows the array and the range together, and trim shrinks them.
 * setStyleWithPolicy uses both to restyle a span. Each change replaces the range object rather
 * than editing it.
 */
package com.tf.cvcalc.base.util;

/**
 * The cell entries of one row: slot i of entries holds index range.getStart() + i.
 */
public class EntryArray {

	protected CellValueData[] entries = new CellValueData[0];

	/** The span of stored indexes, inclusive; (0, -1) when nothing is stored. */
	protected IndexRange range = new IndexRange(0, -1);

	/**
	 * Returns the live field; later growth or trimming replaces it, so a reference held by a
	 * caller can go stale.
	 */
	public IndexRange getRange() {
		return range;
	}

	/**
	 * Stores the entry at the index, growing the array to include it; null clears the slot.
	 */
	public void setCell(int index, CellValueData cell) {
		if (cell == null) {
			// Clearing a slot leaves the range unchanged; only trim shrinks it.
			if (range.contains(index, index)) {
				entries[index - range.getStart()] = null;
			}
			return;
		}
		if (entries.length == 0) {
			entries = new CellValueData[1];
			range = new IndexRange(index, index);
		} else if (!range.contains(index, index)) {
			// Growth example: range 5..7 and index 2 give a new array of 6 slots, with the old
			// entries copied to offset 3.
			int start = Math.min(range.getStart(), index);
			int end = Math.max(range.getEnd(), index);
			CellValueData[] grown = new CellValueData[end - start + 1];
			System.arraycopy(entries, 0, grown, range.getStart() - start, entries.length);
			entries = grown;
			range = new IndexRange(start, end);
		}
		entries[index - range.getStart()] = cell;
	}

	/**
	 * Shrinks the range to the first and last stored entry.
	 */
	protected void trim() {
		int first = 0;
		int last = entries.length - 1;
		while (first <= last && entries[first] == null) {
			first++;
		}
		while (last >= first && entries[last] == null) {
			last--;
		}
		// When every slot is empty, the array resets to the empty form (0, -1).
		if (first > last) {
			entries = new CellValueData[0];
			range = new IndexRange(0, -1);
		} else if (first > 0 || last < entries.length - 1) {
			CellValueData[] kept = new CellValueData[last - first + 1];
			System.arraycopy(entries, first, kept, 0, kept.length);
			// For example, range 4..9 with slots 0 and 5 empty becomes 5..8.
			range = new IndexRange(range.getStart() + first, range.getStart() + last);
			entries = kept;
		}
	}

	/**
	 * Copies copies of this array's entries into the other array.
	 */
	public void copyTo(EntryArray target) {
		target.entries = new CellValueData[entries.length];
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null) {
				target.entries[i] = (CellValueData) entries[i].clone();
			}
		}
		target.range = new IndexRange(range);
	}

	/**
	 * True when no entry is stored, so the style can stand for the whole row.
	 */
	public boolean canApplyStyle(short style) {
		return range.getLength() <= 0;
	}

	/**
	 * Applies the style to the stored entries inside the span; an entry whose style change drops
	 * it is removed. Returns null when the whole row can then take the style, otherwise this array.
	 */
	public EntryArray setStyleWithPolicy(int flags, short style, IndexRange span) {
		// Clipping to the stored range keeps the slot arithmetic in bounds; a disjoint span leaves
		// start above end, so the loop is skipped.
		int start = Math.max(range.getStart(), span.getStart());
		int end = Math.min(range.getEnd(), span.getEnd());
		for (int i = start; i <= end; i++) {
			CellValueData cell = entries[i - range.getStart()];
			if (cell != null) {
				setCell(i, cell.applyStyle(flags, style, false));
			}
		}
		// Entries cleared above leave null slots, so trimming must come before canApplyStyle reads
		// the length.
		trim();
		return canApplyStyle(style) ? null : this;
	}
}
