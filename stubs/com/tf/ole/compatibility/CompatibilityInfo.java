// Replacement for an outside library (com.tf.ole): a small working stand-in written from the callers in this tree.
package com.tf.ole.compatibility;

/**
 * Compatibility information of a document.
 */
public class CompatibilityInfo {
	public CompatibilityInfo() {
	}
}
