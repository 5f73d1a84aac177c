package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.SizedObject;

public class SizedBase extends SizedObject {

    /**
     * The size of this object.
     * @return an int value representing the size.
     */
    public final int getSize() {
        // A final public view of SizedObject's size().
        return size();
    }
}
