/*
 * Holds every formatting attribute of a cell as a primitive field, with plain getters and setters
 * and a few derived queries. getPatternFlags, hasBorder and hasVisibleFormat read the fill and
 * border bytes to tell what would be drawn. equals compares all fields, so records built apart
 * with the same attributes match and a table can reuse one entry. hashCode reads only a subset of
 * those fields, and clone gives a fully separate copy. No method depends on another having been
 * called first.
 */
package com.tf.cvcalc.base.format;

/**
 * The cell format record: number format, font, alignment, borders, fill and protection.
 * Tables intern these records, so equality compares every attribute.
 * <p>
 * Each border side holds two bytes: slot 1 (the "style" byte) and slot 2 (the "flags" or width
 * byte); 0 in both means no border.
 */
public class CellFormat implements Cloneable {

	private short fontIndex;
	private short numberFormatIndex;
	private int xfIndex;
	private byte horizontalAlignment;
	private byte verticalAlignment;
	private int rotation;
	private int indent;
	private boolean wrapText;
	private boolean shrinkToFit;
	private boolean merged;
	private boolean locked;
	private boolean hidden;
	private boolean quotePrefix;
	private byte pattern;
	private short fillForeground;
	private short fillBackground;
	private short columnWidth;
	private byte leftStyle;
	private byte leftWidth;
	private byte rightStyle;
	private byte rightWidth;
	private byte topStyle;
	private byte topWidth;
	private byte bottomStyle;
	private byte bottomWidth;
	private byte diagonalColor;
	private byte diagonalLine;
	private byte diagonalStyle;

	public CellFormat() {
	}

	public short getFontIndex() {
		return fontIndex;
	}

	public void setFontIndex(short fontIndex) {
		this.fontIndex = fontIndex;
	}

	public short getNumberFormatIndex() {
		return numberFormatIndex;
	}

	public void setNumberFormatIndex(short numberFormatIndex) {
		this.numberFormatIndex = numberFormatIndex;
	}

	/** Index of the parent style record. */
	public int getXfIndex() {
		return xfIndex;
	}

	public byte getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(byte value) {
		this.horizontalAlignment = value;
	}

	public byte getVerticalAlignment() {
		return verticalAlignment;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	/**
	 * Sets the field that isShrinkToFit reads.
	 */
	public void setShrink(boolean shrink) {
		this.shrinkToFit = shrink;
	}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Formula hidden. */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean hasQuotePrefix() {
		return quotePrefix;
	}

	public void setQuotePrefix(boolean quotePrefix) {
		this.quotePrefix = quotePrefix;
	}

	/** Fill pattern; 0 is no fill, 1 solid. */
	public byte getPattern() {
		return pattern;
	}

	public short getFillForeground() {
		return fillForeground;
	}

	public short getFillBackground() {
		return fillBackground;
	}

	public void setPattern(byte pattern) {
		this.pattern = pattern;
	}

	public void setFillForeground(short color) {
		this.fillForeground = color;
	}

	public void setFillBackground(short color) {
		this.fillBackground = color;
	}

	/**
	 * The fill and border state packed as flags: 50331648 (0x03000000) when nothing is set, plus
	 * bit 0 for a fill pattern, bit 1 for a fill colour and bit 2 for any border.
	 */
	public int getPatternFlags() {
		// Example: pattern 1, no fill colours and left border style 1 give 0x03000000 | 1 | 4 =
		// 0x03000005, that is 50331653.
		int flags = 0x03000000;
		if (pattern != 0) {
			flags |= 1;
		}
		// Either colour sets bit 1 even when the pattern is 0, unlike hasVisibleFormat, which
		// ignores colours.
		if (fillForeground != 0 || fillBackground != 0) {
			flags |= 2;
		}
		if (hasBorder()) {
			flags |= 4;
		}
		return flags;
	}

	public short getColumnWidth() {
		return columnWidth;
	}

	public byte getLeftBorderStyle() {
		return leftStyle;
	}

	public void setLeftStyle(byte value) {
		this.leftStyle = value;
	}

	public byte getLeftBorderFlags() {
		return leftWidth;
	}

	/**
	 * Each width setter fills the byte that the matching ...BorderFlags getter returns; the same
	 * pairing holds for the right, top and bottom sides.
	 */
	public void setLeftWidth(byte value) {
		this.leftWidth = value;
	}

	public byte getRightBorderStyle() {
		return rightStyle;
	}

	public void setRightStyle(byte value) {
		this.rightStyle = value;
	}

	public byte getRightBorderFlags() {
		return rightWidth;
	}

	public void setRightWidth(byte value) {
		this.rightWidth = value;
	}

	public byte getTopBorderStyle() {
		return topStyle;
	}

	public void setTopStyle(byte value) {
		this.topStyle = value;
	}

	public byte getTopBorderFlags() {
		return topWidth;
	}

	public void setTopWidth(byte value) {
		this.topWidth = value;
	}

	public byte getBottomBorderStyle() {
		return bottomStyle;
	}

	public void setBottomStyle(byte value) {
		this.bottomStyle = value;
	}

	public byte getBottomBorderFlags() {
		return bottomWidth;
	}

	public void setBottomWidth(byte value) {
		this.bottomWidth = value;
	}

	public byte getDiagonalColor() {
		return diagonalColor;
	}

	public void setDiagonalColor(byte value) {
		this.diagonalColor = value;
	}

	public byte getDiagonalLine() {
		return diagonalLine;
	}

	public void setDiagonalLine(byte value) {
		this.diagonalLine = value;
	}

	/** Diagonal kind; 0 is no diagonal. */
	public byte getDiagonalStyle() {
		return diagonalStyle;
	}

	public void setDiagonalStyle(byte value) {
		this.diagonalStyle = value;
	}

	private boolean hasBorder() {
		// A diagonal counts as a border through its style alone; a diagonal colour or line byte
		// without a style does not set the border bit.
		return leftStyle != 0 || leftWidth != 0 || rightStyle != 0 || rightWidth != 0
				|| topStyle != 0 || topWidth != 0 || bottomStyle != 0 || bottomWidth != 0
				|| diagonalStyle != 0;
	}

	/** True when a fill or a border would show. */
	public boolean hasVisibleFormat() {
		// Fill colours with pattern 0 give false, because neither test reads them.
		return pattern != 0 || hasBorder();
	}

	public Object clone() {
		try {
			// All fields are primitives, so the copy shares nothing with this record; the class is
			// Cloneable, so the catch never runs.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CellFormat)) {
			return false;
		}
		CellFormat f = (CellFormat) o;
		// Every field takes part, including those with no setter here. A field added to the class
		// must be added here for interning to tell records apart.
		return fontIndex == f.fontIndex && numberFormatIndex == f.numberFormatIndex && xfIndex == f.xfIndex
				&& horizontalAlignment == f.horizontalAlignment && verticalAlignment == f.verticalAlignment
				&& rotation == f.rotation && indent == f.indent
				&& wrapText == f.wrapText && shrinkToFit == f.shrinkToFit && merged == f.merged
				&& locked == f.locked && hidden == f.hidden && quotePrefix == f.quotePrefix
				&& pattern == f.pattern && fillForeground == f.fillForeground && fillBackground == f.fillBackground
				&& columnWidth == f.columnWidth
				&& leftStyle == f.leftStyle && leftWidth == f.leftWidth && rightStyle == f.rightStyle
				&& rightWidth == f.rightWidth && topStyle == f.topStyle && topWidth == f.topWidth
				&& bottomStyle == f.bottomStyle && bottomWidth == f.bottomWidth
				&& diagonalColor == f.diagonalColor && diagonalLine == f.diagonalLine
				&& diagonalStyle == f.diagonalStyle;
	}

	public int hashCode() {
		// Leaves out xfIndex, both fill colours, the column width and the diagonal colour and
		// line; equal records still hash alike because equals compares these too. Border sides are
		// summed, so left 1 with right 2 hashes like left 2 with right 1, although the two compare
		// unequal.
		int h = fontIndex;
		h = h * 31 + numberFormatIndex;
		h = h * 31 + horizontalAlignment;
		h = h * 31 + verticalAlignment;
		h = h * 31 + rotation;
		h = h * 31 + indent;
		h = h * 31 + (wrapText ? 1 : 0) + (shrinkToFit ? 2 : 0) + (merged ? 4 : 0)
				+ (locked ? 8 : 0) + (hidden ? 16 : 0) + (quotePrefix ? 32 : 0);
		h = h * 31 + pattern;
		h = h * 31 + leftStyle + rightStyle + topStyle + bottomStyle;
		h = h * 31 + leftWidth + rightWidth + topWidth + bottomWidth;
		h = h * 31 + diagonalStyle;
		return h;
	}
}
