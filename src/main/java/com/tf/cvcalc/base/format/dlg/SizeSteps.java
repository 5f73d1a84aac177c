/*
 * A constant table of sixteen point sizes, 8 up to 72; the class cannot be instantiated.
 */
package com.tf.cvcalc.base.format.dlg;

/**
 * The standard font sizes offered for stepping a size up or down.
 */
public final class SizeSteps {

	/** Font sizes in points, ascending. */
	public static final short[] STEPS = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

	private SizeSteps() {
	}
}
