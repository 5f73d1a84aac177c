package com.tf.cvcalc.base.util;

/**
 * A source of cell values.
 */
public interface ValueProvider {
}
