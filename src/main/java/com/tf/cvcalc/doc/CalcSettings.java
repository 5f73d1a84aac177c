/*
 * Wraps a Properties map and a PropertyChangeSupport whose source is this object; listeners
 * registered here receive the events passed to firePropertyChange.
 */
package com.tf.cvcalc.doc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

import com.tf.cvcalc.base.PropertyChangeInfo;

/**
 * Settings of the current document, such as "String Path" (the document's file path), and the
 * listeners told of changes.
 */
public class CalcSettings {

	private final Properties properties = new Properties();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public Properties getProperties() {
		return properties;
	}

	/** Whether formulas recalculate automatically: the "AutoRecalc" property, true by default. */
	public boolean isAutoRecalc() {
		// Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" turns it
		// off.
		return Boolean.valueOf(properties.getProperty("AutoRecalc", "true")).booleanValue();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void firePropertyChange(PropertyChangeInfo event) {
		// PropertyChangeSupport skips events whose old and new values are equal and non-null.
		support.firePropertyChange(event);
	}
}
