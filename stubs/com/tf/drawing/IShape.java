// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.Map;

/**
 * A shape with a type, an id, an owner, properties and keyed listeners.
 */
public interface IShape extends Shape {
	/** Fired when the shape's selection changes. */
	EventKey SELECTION_KEY = new EventKey("selection");
	/** Fired when the shape's bounds change. */
	EventKey BOUNDS_KEY = new EventKey("bounds");

	void setShapeType(int type);

	void setOwner(IShapeOwner owner);

	void setId(long id);

	long getId();

	void setProperties(Map properties);

	void addListener(EventKey key, IShapeOwner listener);

	void removeListener(EventKey key, IShapeOwner listener);
}
