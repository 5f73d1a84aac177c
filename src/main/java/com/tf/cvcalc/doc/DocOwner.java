package com.tf.cvcalc.doc;

/**
 * The owner of a document's transaction log.
 */
public interface DocOwner {
}
