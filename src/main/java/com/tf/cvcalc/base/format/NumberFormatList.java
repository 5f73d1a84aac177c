/*
 * Keeps a list of NumberFormat objects whose position in the list is the format index. The
 * constructor fills slots 0 to 49 from two constant code arrays. getIndex appends any code it
 * cannot find, so added formats start at 50. Nothing is ever removed, so an index stays valid.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The number formats of a workbook, indexed as in the file formats: 0 to 49 are the built-in
 * formats (unused built-in slots hold "General"), added codes follow.
 */
public class NumberFormatList {

	private static final String[] BUILT_IN = { "General", "0", "0.00", "#,##0", "#,##0.00",
			"\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)", "\"$\"#,##0.00_);(\"$\"#,##0.00)",
			"\"$\"#,##0.00_);[Red](\"$\"#,##0.00)", "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yy",
			"d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yy h:mm" };
	private static final String[] BUILT_IN_37 = { "#,##0_);(#,##0)", "#,##0_);[Red](#,##0)",
			"#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)",
			"_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)", "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
			"_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
			"_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)", "mm:ss", "[h]:mm:ss", "mm:ss.0",
			"##0.0E+0", "@" };

	private final List formats = new ArrayList();

	public NumberFormatList() {
		for (int i = 0; i < 50; i++) {
			// BUILT_IN covers indexes 0 to 22 and BUILT_IN_37 covers 37 to 49. For example, i = 40
			// takes BUILT_IN_37[3], while i = 30 falls in the gap and gets General.
			String code = i < BUILT_IN.length ? BUILT_IN[i] : i >= 37 ? BUILT_IN_37[i - 37] : "General";
			formats.add(new NumberFormat(code));
		}
	}

	public NumberFormat getFormat(short index) {
		return (NumberFormat) formats.get(index);
	}

	/** Index of the format with this code; the code is added when there is none. */
	public short getIndex(String code) {
		for (int i = 0; i < formats.size(); i++) {
			// Matches on each format's toString() and the first hit wins, so General yields 0
			// rather than one of the gap slots.
			if (formats.get(i).toString().equals(code)) {
				return (short) i;
			}
		}
		formats.add(new NumberFormat(code));
		return (short) (formats.size() - 1);
	}
}
