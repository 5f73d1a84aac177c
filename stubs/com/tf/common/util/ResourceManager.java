// Replacement for an outside library (com.tf.common): a small working stand-in written from the callers in this tree.
package com.tf.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized strings of one resource bundle, handed on to java.util.ResourceBundle.
 */
public class ResourceManager {
	private final ResourceBundle bundle;

	private ResourceManager(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ResourceManager getInstance(String baseName, Locale locale, ClassLoader loader) {
		return new ResourceManager(ResourceBundle.getBundle(baseName, locale, loader));
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
