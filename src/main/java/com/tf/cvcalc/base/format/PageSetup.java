/*
 * Holds no state, and the constructor does nothing.
 */
package com.tf.cvcalc.base.format;

/**
 * The page setup of a workbook.
 */
public class PageSetup {

	public PageSetup() {
	}
}
