/*
 * Provides a shared instance whose refresh() has no effect.
 */
package com.tf.cvcalc.ctrl;

/**
 * Stand-in for the view layer's refresher: this library has no view, so nothing is refreshed.
 */
public class ViewRefresher {

	public static final ViewRefresher instance = new ViewRefresher();

	public void refresh() {
	}
}
