/*
 * Interns CellFormat objects in a list, so formats that are equal by equals() share one index. A
 * parallel counts array records the uses of each index. Entries are never removed, so indexes stay
 * stable.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell-format table of a workbook. Formats are interned: adding a format equal to an entry
 * returns that entry's index. Entry 0 is the default format. Each entry keeps a use count.
 */
public class PageFormat {

	private final List formats = new ArrayList();
	private int[] counts = new int[16];

	public PageFormat() {
		formats.add(new CellFormat());
	}

	public CellFormat get(int index) {
		return (CellFormat) formats.get(index);
	}

	public int size() {
		return formats.size();
	}

	/** Index of the entry equal to the format; the format is added when there is none. */
	public int addCellFormat(CellFormat format) {
		int index = formats.indexOf(format);
		if (index < 0) {
			formats.add(format);
			index = formats.size() - 1;
			// counts doubles, 16 to 32, when a new index reaches its length, so counts always has
			// a slot for every entry.
			if (index >= counts.length) {
				int[] grown = new int[counts.length * 2];
				System.arraycopy(counts, 0, grown, 0, counts.length);
				counts = grown;
			}
		}
		return index;
	}

	/**
	 * Moves one use from the old entry to the new one; -1 on either side means none (a new use,
	 * or a released one).
	 */
	public void updateReference(int oldIndex, int newIndex) {
		// Decrements stop at zero and out-of-range indexes are ignored; for example,
		// updateReference(-1, 3) only adds a use to entry 3.
		if (oldIndex >= 0 && oldIndex < formats.size() && counts[oldIndex] > 0) {
			counts[oldIndex]--;
		}
		if (newIndex >= 0 && newIndex < formats.size()) {
			counts[newIndex]++;
		}
	}

	/** Number of uses of an entry. */
	public int getReferenceCount(int index) {
		return counts[index];
	}
}
