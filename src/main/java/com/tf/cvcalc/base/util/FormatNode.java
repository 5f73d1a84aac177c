package com.tf.cvcalc.base.util;

/**
 * A node of a format span list (row or column entries).
 */
public interface FormatNode {
}
