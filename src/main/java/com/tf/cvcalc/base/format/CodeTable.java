/*
 * Gives each distinct name a small code, its position in one list shared by every caller in the
 * JVM.
 */
package com.tf.cvcalc.base.format;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives names (font names, charset names) a short code: the same name always gets the same code.
 */
public final class CodeTable {

	private static final List names = new ArrayList();

	private CodeTable() {
	}

	/** The code of a name; a name not yet seen gets the next code. */
	public static synchronized short toCode(String name) {
		// indexOf compares with equals, so equal strings share a code and a null name gets one
		// too; the list never shrinks.
		int index = names.indexOf(name);
		if (index < 0) {
			names.add(name);
			index = names.size() - 1;
		}
		return (short) index;
	}
}
