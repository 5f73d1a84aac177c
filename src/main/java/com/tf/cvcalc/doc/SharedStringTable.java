package com.tf.cvcalc.doc;

public class SharedStringTable extends com.tf.cvcalc.base.util.ItemList {

	/**
	 * @return {@code true} if this table contains no entries.
	 */
	public final boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * @return An array of the table entries.
	 */
	public final FormattedString[] toArray() {
		// Every item must be a FormattedString, or the cast throws.
		int size = size();
		com.tf.cvcalc.base.util.ListItem[] obj = getItems();
		FormattedString[] array = new FormattedString[size];
		for (int i = 0; i < size; i++) {
			array[i] = (FormattedString) obj[i];
		}
		return array;
	}

	/**
	 * Retrieves all strings contained in the entries.
	 * 
	 * @return The string array.
	 */
	public final String[] getStrings() {
		int size = size();
		com.tf.cvcalc.base.util.ListItem[] obj = getItems();
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = ((FormattedString) obj[i]).getText();
		}
		return array;
	} // getStrings():String[]

	/**
	 * -1 means no entry and gives null without reaching the list.
	 */
	public final com.tf.cvcalc.base.util.ListItem get(int index) {
		if (index == -1)
			return null;
		return super.get(index);
	}

	/**
	 * Returns the string entry at the specified index.
	 * 
	 * @param index
	 *            The string entry index.
	 */
	public final String getStringAt(int index) {
		// -1 gives "" rather than null. Any other index whose entry is null gives null.
		if (index == -1) {
			return ""; //$NON-NLS-1$
		}

		FormattedString sse = (FormattedString) get(index);

		if (sse == null)
			return null;
		return sse.getText();
	} // getStringAt(int):String

	/**
	 * Prints every slot to standard output, including null ones.
	 */
	public final void dump() {
		System.out.println(">> CVSharedStringTable ---"); //$NON-NLS-1$

		com.tf.cvcalc.base.util.ListItem[] obj = getItems();
		for (int i = 0; i < size(); i++) {
			if (obj[i] != null) {
				System.out.println(i + " > " + obj[i]); //$NON-NLS-1$
			} else {
				System.out.println(i + " > null "); //$NON-NLS-1$
			}
		}
		System.out.println("----------------------- <<"); //$NON-NLS-1$
	} // dump()

}
