// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * A text component carrying its component id.
 */
public class TextComponent {
	private ComponentId componentId;

	public ComponentId getComponentId() {
		return componentId;
	}

	public void setComponentId(ComponentId id) {
		componentId = id;
	}
}
