package com.tf.cvcalc.doc;

/**
 * The owner a sheet is attached to (see Sheet.getOwner/setOwner).
 */
public interface SheetOwner {
}
