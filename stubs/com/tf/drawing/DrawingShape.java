// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the drawing shapes: type, id, owner, anchor, bounds, properties by key, attached data by
 * key and listeners by event key. Changing the bounds or the selection fires a ShapeEvent.
 */
public abstract class DrawingShape implements IShape {
	public static final PropertyKey FILL_FORMAT = new PropertyKey("Shape", "FillFormat");
	public static final PropertyKey LINE_FORMAT = new PropertyKey("Shape", "LineFormat");
	public static final PropertyKey TEXT_FORMAT = new PropertyKey("Shape", "TextFormat");

	private int shapeType;
	private long id;
	private IShapeOwner owner;
	private IShapeAnchor anchor;
	private ShapeBounds bounds = new BasicShapeBounds(0, 0, 0, 0);
	private boolean selected;
	private Map properties = new HashMap();
	private Map data = new HashMap();
	private Map listeners = new HashMap();

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int type) {
		shapeType = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOwner(IShapeOwner owner) {
		this.owner = owner;
	}

	public IShapeAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(IShapeAnchor anchor) {
		this.anchor = anchor;
	}

	public ShapeBounds getBounds() {
		return bounds;
	}

	public void setBounds(ShapeBounds bounds) {
		this.bounds = bounds;
		fire(BOUNDS_KEY);
	}

	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			fire(SELECTION_KEY);
		}
	}

	/** @return the property, or the key's default when it is unset. */
	public Object getProperty(PropertyKey key) {
		return properties.containsKey(key) ? properties.get(key) : key.getDefaultValue();
	}

	public void setProperty(PropertyKey key, Object value) {
		properties.put(key, value);
	}

	public boolean getBooleanProperty(PropertyKey key) {
		return Boolean.TRUE.equals(getProperty(key));
	}

	public void setProperties(Map properties) {
		this.properties.putAll(properties);
	}

	public Object getData(DataKey key) {
		return data.get(key);
	}

	public void setData(DataKey key, Object value) {
		data.put(key, value);
	}

	public void addListener(EventKey key, IShapeOwner listener) {
		List list = (List) listeners.get(key);
		if (list == null) {
			list = new ArrayList();
			listeners.put(key, list);
		}
		list.add(listener);
	}

	public void removeListener(EventKey key, IShapeOwner listener) {
		List list = (List) listeners.get(key);
		if (list != null) {
			list.remove(listener);
		}
	}

	protected void fire(EventKey key) {
		List list = (List) listeners.get(key);
		if (list == null) return;
		ShapeEvent event = new ShapeEvent(this, key);
		Object[] ls = list.toArray();
		for (int i = 0; i < ls.length; i++) {
			((IShapeOwner) ls[i]).onShapeEvent(event);
		}
	}

	/**
	 * A new shape of the same runtime class with the same type, owner, properties, data and bounds,
	 * a cloned anchor and a new id from the owner (0 without an owner). Listeners are not copied.
	 */
	public DrawingShape copyShape() {
		DrawingShape copy;
		try {
			copy = (DrawingShape) getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		copy.shapeType = shapeType;
		copy.owner = owner;
		copy.properties.putAll(properties);
		copy.data.putAll(data);
		copy.bounds = bounds;
		copy.anchor = (anchor == null) ? null : (IShapeAnchor) anchor.clone();
		copy.id = (owner == null) ? 0 : owner.getNextSequenceValue();
		return copy;
	}
}
