// Replacement for an outside library (com.tf.common): a small working stand-in written from the callers in this tree.
package com.tf.common.i18n;

import java.util.Locale;

/**
 * Gives the locale in effect.
 */
public final class LocaleManager {
	private LocaleManager() {
	}

	/** @return the JDK default locale. */
	public static Locale getLocale() {
		return Locale.getDefault();
	}
}
