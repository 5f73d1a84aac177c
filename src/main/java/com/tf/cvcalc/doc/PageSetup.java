/*
 * Extends the base page setup type with a flag and its owning sheet, both stored after the base
 * constructor runs.
 */
package com.tf.cvcalc.doc;

/**
 * The page setup of one sheet: the workbook's page setup type, tied to its sheet.
 */
public class PageSetup extends com.tf.cvcalc.base.format.PageSetup {

    private boolean flag;
    private Sheet sheet;

    public PageSetup(boolean flag, Sheet sheet) {
        super();
        this.flag = flag;
        this.sheet = sheet;
    }
}
