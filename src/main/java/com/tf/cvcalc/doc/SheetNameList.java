package com.tf.cvcalc.doc;

/**
 * A list of named entries that can be searched by name.
 */
public class SheetNameList extends com.tf.cvcalc.base.util.ItemList {
    
    public final int getCount() {
        return size();
    }
    
    /**
     * Linear search that returns the first exact, case-sensitive match, or -1. Every entry must be
     * a NamedBlob.
     */
    public final int indexOfName(String nameStr) {
        for (int i = 0; i < size(); i++) {
            if (((NamedBlob) get(i)).getName().equals(nameStr))
                return i;
        }
        return -1;
    }

}
