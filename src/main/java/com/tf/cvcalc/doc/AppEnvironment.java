/*
 * Holds one eagerly created shared instance that carries the current settings, plus a static
 * comparator lookup.
 */
package com.tf.cvcalc.doc;

import java.util.Comparator;
import java.util.Locale;

import com.tf.cvcalc.doc.util.CharOrderComparator;

/**
 * The application environment: the current settings (null when no document is open) and the
 * value ordering of the default locale.
 */
public class AppEnvironment {

	private static final AppEnvironment instance = new AppEnvironment();

	private CalcSettings settings;

	private AppEnvironment() {
	}

	public static AppEnvironment getInstance() {
		return instance;
	}

	/** The current settings, or null. */
	public CalcSettings getSettings() {
		return settings;
	}

	public void setSettings(CalcSettings settings) {
		this.settings = settings;
	}

	/** Orders numbers, texts and booleans for the default locale. */
	public static Comparator getComparator() {
		// Reads the default locale on each call, so a later change of the default locale changes
		// the ordering returned.
		return CharOrderComparator.getInstance(Locale.getDefault());
	}
}
