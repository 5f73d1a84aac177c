/*
 * Describes a font by value: name, point size, style bits, underline, strikeout, colour flag,
 * script flags, family and charset. getFont turns the entry into a java.awt.Font, and scaleSize
 * turns points into screen pixels for a zoom level. getStyleFlags packs underline and strikeout
 * into one int, which hashCode also uses. equals compares every field and treats a null name as
 * equal only to another null name. hashCode reads all fields but the charset, which keeps equal
 * fonts hashing alike.
 */
package com.tf.cvcalc.base.format;

import java.awt.Font;

/**
 * A font entry of the font table. Fonts are interned, so equality compares every attribute.
 */
public class FontFormat implements Cloneable {

	/** Font style bits, as in java.awt.Font. */
	public static final byte BOLD = (byte) Font.BOLD;
	public static final byte ITALIC = (byte) Font.ITALIC;

	private String fontName;
	private float fontSize;
	private byte fontStyle;
	private byte underline;
	private boolean strike;
	private boolean fontColor;
	private boolean scriptA;
	private boolean scriptB;
	private byte family;
	private byte charset;

	public FontFormat(String fontName, float fontSize) {
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/** Size in points. */
	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/** Bold and italic bits (BOLD, ITALIC). */
	public byte getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(byte fontStyle) {
		this.fontStyle = fontStyle;
	}

	public boolean isBold() {
		return (fontStyle & BOLD) != 0;
	}

	public boolean isItalic() {
		return (fontStyle & ITALIC) != 0;
	}

	/** Underline kind: 0 none, 1 single. */
	public byte getUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		// Only 0 or 1 can be stored through this setter.
		this.underline = (byte) (underline ? 1 : 0);
	}

	public boolean isStrikeout() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	/** Underline kind in the low bits, strikeout in bit 4. */
	public int getStyleFlags() {
		// Single underline with strikeout gives 0x01 | 0x10 = 0x11, that is 17.
		return underline | (strike ? 0x10 : 0);
	}

	/** True when the font has its own colour rather than the automatic one. */
	public boolean getFontColor() {
		return fontColor;
	}

	public void setFontColor(boolean fontColor) {
		this.fontColor = fontColor;
	}

	/** Superscript. */
	public boolean getScriptA() {
		return scriptA;
	}

	public void setScriptA(boolean scriptA) {
		this.scriptA = scriptA;
	}

	/** Subscript. */
	public boolean getScriptB() {
		return scriptB;
	}

	public void setScriptB(boolean scriptB) {
		this.scriptB = scriptB;
	}

	public byte getFamily() {
		return family;
	}

	public void setFamily(byte family) {
		this.family = family;
	}

	public byte getCharset() {
		return charset;
	}

	/** The AWT font of this entry, at its point size. */
	public Font getFont() {
		// The style is masked to the bold and italic bits and the size is rounded to whole points:
		// 10.5 becomes 11, and style 3 becomes bold italic.
		return new Font(fontName, fontStyle & (BOLD | ITALIC), Math.round(fontSize));
	}

	/** Converts a point size to a screen size in pixels (96 dpi) at the given zoom. */
	public static float scaleSize(float size, float zoom) {
		// At 96 pixels per inch, 10 points at zoom 1 give 13.33 pixels, and at zoom 1.5 they give
		// 20.
		return size * zoom * 96f / 72f;
	}

	public Object clone() {
		// Only primitives and the immutable name string are copied, so the clone shares nothing
		// that can change.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FontFormat)) {
			return false;
		}
		FontFormat f = (FontFormat) o;
		return (fontName == null ? f.fontName == null : fontName.equals(f.fontName))
				&& fontSize == f.fontSize && fontStyle == f.fontStyle && underline == f.underline
				&& strike == f.strike && fontColor == f.fontColor && scriptA == f.scriptA
				&& scriptB == f.scriptB && family == f.family && charset == f.charset;
	}

	public int hashCode() {
		int h = fontName == null ? 0 : fontName.hashCode();
		h = h * 31 + Float.floatToIntBits(fontSize);
		h = h * 31 + fontStyle;
		h = h * 31 + getStyleFlags();
		h = h * 31 + (fontColor ? 1 : 0) + (scriptA ? 2 : 0) + (scriptB ? 4 : 0);
		h = h * 31 + family;
		return h;
	}
}
