/*
 * Maps a size to a step 0..7 by doubling from 65536, and clamps a limit into 0..31.
 */
package com.tf.cvcalc.doc.filter;

/**
 * Maps sizes and limits to the small indexes stored in text flags.
 */
public final class IndexMapFilter {

	private IndexMapFilter() {
	}

	/**
	 * The index 0..7 of a size: 0 up to 65536, then one more for each doubling up to 8388608.
	 */
	public static int getIndexForSize(int size) {
		int index = 0;
		// Example: for size 200000 the loop passes 65536 and 131072 and stops at 262144, giving 2.
		// The loop stops at index 7, so 65536 << 7 never overflows, and a size of 0 or less gives
		// 0.
		while (index < 7 && (65536 << index) < size) {
			index++;
		}
		return index;
	}

	/**
	 * The index 0..31 of a limit: the limit itself, kept inside 0..31.
	 */
	public static int getIndexForLimit(int limit) {
		return Math.max(0, Math.min(limit, 31));
	}
}
