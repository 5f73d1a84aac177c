/*
 * Carries a document change as a standard java.beans event whose property name is the path, so
 * listeners read the path with getPropertyName().
 */
package com.tf.cvcalc.base;

import java.beans.PropertyChangeEvent;

/**
 * A property change of a document object, named by its property path.
 */
public class PropertyChangeInfo extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;

	public PropertyChangeInfo(Object source, String path, Object oldValue, Object newValue) {
		super(source, path, oldValue, newValue);
	}
}
