// Replacement for an outside library (com.tf.xcom.pattern): a small working stand-in written from the callers in this tree.
package com.tf.xcom.pattern;

/**
 * Marker of a provider of format patterns.
 */
public interface PatternProvider {
}
