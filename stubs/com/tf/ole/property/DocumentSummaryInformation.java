// Replacement for an outside library (com.tf.ole): a small working stand-in written from the callers in this tree.
package com.tf.ole.property;

/**
 * The document summary property set.
 */
public class DocumentSummaryInformation {
	public DocumentSummaryInformation() {
	}
}
