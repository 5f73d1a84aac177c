/*
 * An immutable record of a run's start, length and font index, with value equality over all three
 * fields.
 */
package com.tf.cvcalc.base.text;

/**
 * A formatting run of a text: from its start position the text uses the given font.
 */
public class TextRun implements Cloneable {

	private int start;
	/** Number of characters covered; 0 when the run lasts until the next run. */
	private int length;
	private short fontIndex;

	public TextRun(int start, int length, short fontIndex) {
		this.start = start;
		this.length = length;
		this.fontIndex = fontIndex;
	}

	public TextRun(int start, short fontIndex) {
		// Leaves length at 0, the open-ended form.
		this(start, 0, fontIndex);
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public short getFontIndex() {
		return fontIndex;
	}

	public Object clone() {
		return new TextRun(start, length, fontIndex);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TextRun)) {
			return false;
		}
		TextRun other = (TextRun) obj;
		return start == other.start && length == other.length && fontIndex == other.fontIndex;
	}

	public int hashCode() {
		// Mixes the same three fields that equals compares, so equal runs hash alike: (1, 2, 3)
		// gives (31 + 2) * 31 + 3 = 1026.
		return (start * 31 + length) * 31 + fontIndex;
	}
}
