// Replacement for an outside library (com.tf.common): a small working stand-in written from the callers in this tree.
package com.tf.common.debug;

/**
 * Debug flags; the one switch is Debug.DEBUG.
 */
public final class DebugFlags {
	public static final boolean DEBUG = Debug.DEBUG;

	private DebugFlags() {
	}
}
