/*
 * An array-backed list that only appends, handing back each item's index.
 */
package com.tf.cvcalc.base.util;

/**
 * A growable indexed list of items.
 */
public class ItemList {

	private ListItem[] items = new ListItem[8];
	private int size;

	public int size() {
		return size;
	}

	public ListItem get(int index) {
		return items[index];
	}

	/**
	 * Returns the backing array; only the first size() slots are in use.
	 */
	public ListItem[] getItems() {
		return items;
	}

	/**
	 * Appends the item and returns its index.
	 */
	public int add(ListItem item) {
		if (size == items.length) {
			// Capacity doubles when the array is full: 8 to 16 to 32.
			ListItem[] grown = new ListItem[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size] = item;
		// Returns the slot just used, then increments size.
		return size++;
	}
}
