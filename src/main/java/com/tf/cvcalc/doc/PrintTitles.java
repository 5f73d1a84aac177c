/*
 * Each setter wraps the given bytes in a new PrintDataModel and replaces the earlier model. Each
 * getter returns null until its matching setter has been called.
 */
package com.tf.cvcalc.doc;

/**
 * The print titles of a sheet: the rows and the columns repeated on every printed page. Each is
 * held as the reference data Sheet.setBuiltInName stores, or null when not set.
 */
public class PrintTitles {

    private Sheet sheet;
    private PrintDataModel rowModel;
    private PrintDataModel columnModel;

    public PrintTitles(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setRowTitleData(byte[] data) {
        rowModel = new PrintDataModel(data);
    }

    public void setColumnTitleData(byte[] data) {
        columnModel = new PrintDataModel(data);
    }

    public PrintDataModel getRowModel() {
        return rowModel;
    }

    public PrintDataModel getColumnModel() {
        return columnModel;
    }
}
