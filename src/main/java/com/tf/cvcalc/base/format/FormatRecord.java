package com.tf.cvcalc.base.format;

/**
 * Marker interface.
 */
public interface FormatRecord {
}
