package com.tf.cvcalc.ctrl;

/**
 * Refreshes the view; this model has no view, so nothing is refreshed.
 */
public class ViewRefresher {

	public static final ViewRefresher instance = new ViewRefresher();

	public void refresh() {
	}
}
