// Replacement for an outside library (com.tf.common): a small working stand-in written from the callers in this tree.
package com.tf.common.i18n;

import java.awt.Font;
import java.nio.charset.Charset;

/**
 * Default font and charset of the platform.
 */
public final class I18nSettings {
	private I18nSettings() {
	}

	/** @return the name of the JDK's default logical font. */
	public static String getDefaultFont() {
		return Font.DIALOG;
	}

	/** @return the name of the JDK's default charset. */
	public static String getDefaultCharset() {
		return Charset.defaultCharset().name();
	}
}
