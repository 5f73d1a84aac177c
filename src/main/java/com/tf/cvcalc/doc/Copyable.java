package com.tf.cvcalc.doc;

/**
 * Makes clone public and callable through this type, which Cloneable alone does not provide.
 */
public interface Copyable extends Cloneable {

    /**
     * Clones this object.
     * 
     * @return The clone of this object.
     */
    Object clone();

}
