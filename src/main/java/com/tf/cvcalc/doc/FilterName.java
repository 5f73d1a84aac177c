/*
 * Adapts NamedBlob so that the blob's data serves as the name's definition and its index serves as
 * the sheet index. The name and kind go to NamedBlob unchanged.
 */
package com.tf.cvcalc.doc;

/**
 * A defined name of the workbook ("Print_Area", "_FilterDatabase", ...): its definition bytes and
 * the index of the sheet it is scoped to.
 */
public class FilterName extends NamedBlob {

    public FilterName(Workbook book, String name, byte[] data, int sheetIndex, short kind, boolean flag) {
        super(name, data, kind);
        // The sheet index goes into the blob's index slot, which getSheetIndex reads back.
        setIndex(sheetIndex);
    }

    public final int getSheetIndex() {
        return getIndex();
    }

    public final byte[] getDefinition() {
        return getData();
    }

    public final void setDefinition(byte[] data) {
        setData(data);
    }

    /**
     * Nothing makes a name unavailable, so every name is.
     */
    public final boolean isAvailable() {
        return true;
    }
}
