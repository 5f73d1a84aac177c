package com.tf.cvcalc.doc;

import java.awt.Color;

/**
 * Fields of an interface are implicitly public, static and final.
 */
public interface ThemeConstants {
	public static final String CONTROL_DARK_SHADOW_KEY = "controlDkShadow";

	public static final String CONTROL_SHADOW_KEY = "controlShadow";
	/** default column padding. */
	public static final int DEFAULT_PADDING = 8;
	/**
	 * default row height.
	 */
	public static final int DEFAULT_ROW_HEIGHT = 13;
	/** a small padding column */
	public static final int SMALL_PADDING = 6;
	/** smallest column padding */
	public static final int TINY_PADDING = 4;

	/** Left alignment for text */
	public static final byte ALIGN_LEFT = 0;

	/** Center alignment for text */
	public static final byte ALIGN_CENTER = 1;

	/**
	 * Right alignment for text
	 */
	public static final byte ALIGN_RIGHT = 2;

	/** standard gray color used for backgrounds */
	public static final Color BACKGROUND_GRAY = new Color(235,235,235);

	public static final String DEFAULT_FONT_NAME = "Sanserif";

	public static final int DEFAULT_FONT_SIZE = 9;

}
