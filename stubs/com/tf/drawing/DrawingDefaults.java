// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.Iterator;
import java.util.Map;

/**
 * Hands the document's default formats to a new shape.
 */
public final class DrawingDefaults {
	private DrawingDefaults() {
	}

	/** Puts a copy of each default format into the map under the same key. */
	public static void copyTo(Map defaults, Map map) {
		for (Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object v = e.getValue();
			map.put(e.getKey(), (v instanceof ShapeFormat) ? ((ShapeFormat) v).clone() : v);
		}
	}
}
