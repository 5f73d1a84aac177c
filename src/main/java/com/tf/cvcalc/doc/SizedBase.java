package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ItemList;

public class SizedBase extends ItemList {

    /**
     * The size of this object.
     * @return an int value representing the size.
     */
    public final int getSize() {
        // A final public view of ItemList's size().
        return size();
    }
}
