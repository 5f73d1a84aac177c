/*
 * Tests the format tables and NumberFormat. The cell, font and number format lists must hand back
 * an existing index for an equal entry, and number, date, boolean and text values must render
 * under format codes in both date systems. fmt builds a NumberFormat from a code and returns
 * formatNumber's characters as a String.
 */
package com.tf.cvcalc.base.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFormatTest {

	private static String fmt(String code, double v, boolean date1904) {
		return new String(new NumberFormat(code).formatNumber(v, date1904));
	}

	@Test
	public void tablesInternEqualEntries() {
		PageFormat cells = new PageFormat();
		CellFormat f = (CellFormat) cells.get(0).clone();
		// An unchanged clone of entry 0 is found at index 0 rather than added again.
		assertEquals(0, cells.addCellFormat(f));
		f.setMerged(true);
		int merged = cells.addCellFormat(f);
		assertNotEquals(0, merged);
		// A separate clone with the same merged flag gets the same index, so the lookup compares
		// by value, not by identity.
		assertEquals(merged, cells.addCellFormat((CellFormat) f.clone()));

		FormatSettings fonts = new FormatSettings();
		FontFormat font = (FontFormat) fonts.get(0).clone();
		font.setStrike(true);
		int strike = fonts.addFontFormat(font);
		assertEquals(strike, fonts.addFontFormat((FontFormat) font.clone()));
		// The default font plus the one strike-through font: the second add did not grow the list.
		assertEquals(2, fonts.size());

		NumberFormatList list = new NumberFormatList();
		// A built-in code has a fixed index. A new code gets an index that the next lookup returns
		// again.
		assertEquals(2, list.getIndex("0.00"));
		short added = list.getIndex("0.000");
		assertEquals(added, list.getIndex("0.000"));
		assertEquals("0.000", list.getFormat(added).toString());
	}

	@Test
	public void numbersUnderFormatCodes() {
		assertEquals("-1,234.57", fmt("#,##0.00", -1234.567, false));
		assertEquals("26%", fmt("0%", 0.256, false));
		assertEquals("1.23E+04", fmt("0.00E+00", 12345, false));
		assertEquals("12.3E+3", fmt("##0.0E+0", 12345, false));
		// With three sections, the second formats negatives (without the minus sign) and the third
		// handles zero.
		assertEquals("(5)", fmt("0;(0);\"zero\"", -5, false));
		assertEquals("zero", fmt("0;(0);\"zero\"", 0, false));
		// 1.25 splits into the whole part 1 and the fraction 1/4.
		assertEquals("1 1/4", fmt("# ?/?", 1.25, false));
		// A trailing comma scales by 1000: 12345 becomes 12.345, shown as 12.3.
		assertEquals("12.3", fmt("0.0,", 12345, false));
		assertEquals("1234.5", fmt("General", 1234.5, false));
		assertEquals("12.5%", NumberFormat.toDisplayText(0.125, true));
		assertEquals("2", NumberFormat.toDisplayText(2.0, false));
	}

	@Test
	public void datesInBothDateSystems() {
		// The 1900 system counts 29 Feb 1900 as a day, so serial 60 shows that date and 61 is 1
		// March.
		assertEquals("2/29/1900", fmt("m/d/yyyy", 60, false));
		assertEquals("3/1/1900", fmt("m/d/yyyy", 61, false));
		assertEquals("1/1/1904", fmt("m/d/yyyy", 0, true));
		assertEquals("3/15/2023", NumberFormat.formatDate(45000, false));
		// The 1904 system starts 1462 days later, so the same serial falls 4 years and a day
		// after.
		assertEquals("3/16/2027", NumberFormat.formatDate(45000, true));
		assertEquals("3/15/2023 6:00:00 AM", NumberFormat.formatDateTime(45000.25, false));
		assertEquals("Sunday, January 1, 1900", fmt("dddd, mmmm d, yyyy", 1, false));
		// [h] lets the hours run past 24: 2.25 days is 54 hours.
		assertEquals("54:00", fmt("[h]:mm", 2.25, false));
		assertTrue(NumberFormat.isTimeOnlyFormat(new NumberFormat("h:mm").getFormatType()));
		assertTrue(NumberFormat.isDateAndTimeFormat(new NumberFormat("m/d/yy h:mm").getFormatType()));
		assertFalse(DateUtil.isValidDate(false, -1));
	}

	@Test
	public void booleansAndTextThroughTheTextSection() {
		assertEquals("TRUE", new String(new NumberFormat("0.00").formatBoolean(true)));
		assertEquals("Name: Bob", new String(new NumberFormat("\"Name: \"@").formatText("Bob")));
		// The fourth section takes text, and a boolean goes through it as TRUE or FALSE.
		assertEquals("[FALSE]", new String(new NumberFormat("0;0;0;\"[\"@\"]\"").formatBoolean(false)));
	}
}
