/*
 * Holds its sheet, given at construction; reset does nothing.
 */
package com.tf.cvcalc.doc;

/**
 * Layout helper of a sheet. It keeps no layout state of its own, so reset has nothing to drop.
 */
public class LayoutHelper {

    private Sheet sheet;

    public LayoutHelper(Sheet sheet) {
        this.sheet = sheet;
    }

    public void reset() {
    }
}
