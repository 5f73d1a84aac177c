/*
 * Holds one shared instance, created when the class loads, with a workbook that stays null until
 * setBook. getBook returns whatever was set last.
 */
package com.tf.cvcalc.view;

import com.tf.cvcalc.doc.Workbook;

/**
 * Stand-in for the view layer, which this library does not hold: it keeps the workbook in use, which
 * the program that shows the workbook sets.
 */
public class ViewManager {

	private static final ViewManager instance = new ViewManager();

	private Workbook book;

	public static ViewManager getInstance() {
		return instance;
	}

	public Workbook getBook() {
		return book;
	}

	public void setBook(Workbook book) {
		this.book = book;
	}
}
