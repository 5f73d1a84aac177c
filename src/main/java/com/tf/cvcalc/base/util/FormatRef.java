/*
 * Lets holders of a format index expose that index and be cloned.
 */
package com.tf.cvcalc.base.util;

/**
 * A reference to a cell format by its index in the cell format table.
 */
public interface FormatRef {

	short getFormatIndex();

	Object clone();
}
