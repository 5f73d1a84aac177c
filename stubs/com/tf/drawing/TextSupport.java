// Replacement for an outside library (com.tf.drawing): a small working stand-in written from the callers in this tree.
package com.tf.drawing;

/**
 * Creates text components.
 */
public class TextSupport {
	public TextComponent createTextComponent() {
		return new TextComponent();
	}
}
