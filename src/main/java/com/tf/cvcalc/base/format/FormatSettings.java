/*
 * Keeps a workbook's fonts in a list whose entry 0 is created with the table, so the list is never
 * empty and index 0 always exists. addFontFormat looks fonts up through FontFormat.equals, so each
 * distinct font is stored once.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

import com.tf.common.i18n.I18nSettings;

/**
 * The font table of a workbook. Fonts are interned: adding a font equal to an entry returns that
 * entry's index. Entry 0 is the default font (the platform's default font at 10 points).
 */
public class FormatSettings {

	private final List fonts = new ArrayList();

	public FormatSettings() {
		fonts.add(new FontFormat(I18nSettings.getDefaultFont(), 10f));
	}

	public FontFormat get(int index) {
		return (FontFormat) fonts.get(index);
	}

	public int size() {
		return fonts.size();
	}

	/** Index of the entry equal to the font; the font is added when there is none. */
	public int addFontFormat(FontFormat font) {
		// indexOf uses FontFormat.equals, so a second font with the same attributes gets the first
		// one's index. The caller's object itself is stored, and changing it later changes the
		// entry.
		int index = fonts.indexOf(font);
		if (index < 0) {
			fonts.add(font);
			index = fonts.size() - 1;
		}
		return index;
	}
}
