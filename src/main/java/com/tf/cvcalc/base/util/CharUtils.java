/*
 * A single static mapping from full-width characters to ASCII.
 */
package com.tf.cvcalc.base.util;

/**
 * Character helpers.
 */
public final class CharUtils {

	private CharUtils() {
	}

	/**
	 * Folds a full-width form (U+FF01..U+FF5E, and the ideographic space U+3000) to its ASCII
	 * character; other characters are returned as they are.
	 */
	public static char normalize(char c) {
		if (c >= '\uff01' && c <= '\uff5e') {
			// The fixed offset 0xFEE0 maps the block onto '!' to '~'; for example, U+FF21 becomes
			// 'A' (0x41).
			return (char) (c - 0xfee0);
		}
		if (c == '\u3000') {
			return ' ';
		}
		return c;
	}
}
