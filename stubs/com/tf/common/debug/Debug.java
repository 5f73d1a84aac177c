// Replacement for an outside library (com.tf.common): a small working stand-in written from the callers in this tree.
package com.tf.common.debug;

/**
 * The debug switch; off.
 */
public final class Debug {
	public static final boolean DEBUG = false;

	private Debug() {
	}
}
