package com.tf.cvcalc.view;

import com.tf.cvcalc.doc.Workbook;

/**
 * Holds the workbook in use.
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
