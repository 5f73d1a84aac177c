/*
 * Holds two workbook settings with defaults. The application name has no setter, so it keeps its
 * initial text, and the date mode stays false until setDateMode is called.
 */
package com.tf.cvcalc.doc;

/**
 * Document information of a workbook: the application name written to the property set and the
 * date system (false for the 1900 system, true for the 1904 system).
 */
public class DocInfo {

    private String appName = "Spreadsheet";

    private boolean dateMode = false;

    public final String getAppName() {
        return appName;
    }

    /**
     * Returns true when dates count from 1904, false for the 1900 date system.
     */
    public final boolean getDateMode() {
        return dateMode;
    }

    public final void setDateMode(boolean date1904) {
        dateMode = date1904;
    }
}
