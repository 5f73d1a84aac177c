/*
 * Stateless static helpers that scan a format code held as a char array.
 */
package com.tf.cvcalc.base.format;

/**
 * Scanning helpers for format codes.
 */
public final class NumberFormatUtil {

	private NumberFormatUtil() {
	}

	/** Index of close at or after from, or -1 if there is none. */
	public static int findClose(char[] chars, int from, char close) {
		for (int i = from; i < chars.length; i++) {
			if (chars[i] == close) {
				return i;
			}
		}
		return -1;
	}

	/** True when word stands at the given index, ignoring case. */
	public static boolean matchesWord(char[] chars, int at, String word) {
		// The bounds check stops the String constructor from throwing; a 4-letter word at index 8
		// of a 10-char array returns false.
		if (at < 0 || at + word.length() > chars.length) {
			return false;
		}
		return new String(chars, at, word.length()).equalsIgnoreCase(word);
	}
}
