/*
 * Wraps one byte array; getData returns the same array it was given, not a copy.
 */
package com.tf.cvcalc.doc;

/**
 * The stored reference data of one kind of print titles (rows or columns), as written by
 * CellRegion.toBytes.
 */
public class PrintDataModel {

    private byte[] data;

    public PrintDataModel(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
