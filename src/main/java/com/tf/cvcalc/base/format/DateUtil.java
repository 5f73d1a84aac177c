/*
 * Checks that a day serial falls in the displayable date range.
 */
package com.tf.cvcalc.base.format;

/**
 * Day serials of the two date systems.
 */
public final class DateUtil {

	/** Last day serials that can be shown (9999-12-31) in the 1900 and 1904 systems. */
	public static final int LAST_DAY_1900 = 2958465;
	/**
	 * 1904 serials are 1462 lower for the same day, the offset NumberFormat.toDate adds back, so
	 * the last day is 2957003.
	 */
	public static final int LAST_DAY_1904 = LAST_DAY_1900 - 1462;

	private DateUtil() {
	}

	/**
	 * True when the value is a day serial that can be shown as a date in the given date system:
	 * not negative and not after 9999-12-31.
	 */
	public static boolean isValidDate(boolean date1904, double value) {
		// The + 1 admits times on the last day: 2958465.75 passes and 2958466 fails.
		return value >= 0 && value < (date1904 ? LAST_DAY_1904 : LAST_DAY_1900) + 1;
	}
}
