package com.tf.cvcalc.base.util;

/**
 * An item that can be stored in an {@link ItemList}.
 */
public interface ListItem {
}
