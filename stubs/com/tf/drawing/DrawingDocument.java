// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.Map;

/**
 * The document hosting drawings; gives the default shape formats by property key.
 */
public interface DrawingDocument {
	Map getFormatMap();
}
