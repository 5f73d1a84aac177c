// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A colour value: the high byte holds flags (0x08 = palette colour), the low bits the palette index
 * or RGB value.
 */
public class DrawingColor {
	private final int value;

	public DrawingColor(int value) {
		this.value = value;
	}

	public int getFlags() {
		return (value >>> 24) & 0xFF;
	}

	public int getIndex() {
		return value & 0xFFFFFF;
	}
}
