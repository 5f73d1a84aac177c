package com.tf.cvcalc.doc;

/**
 * One change recorded in a transaction log.
 */
public interface DocChange {
}
