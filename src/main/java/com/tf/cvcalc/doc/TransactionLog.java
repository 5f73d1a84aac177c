package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.DataObject;

import java.util.ArrayList;
import java.util.List;

public class TransactionLog extends DataObject {

    private DocOwner owner = null;

    private List entries = null;

    public TransactionLog() {
        // The owner stays null until setOwner is called.
        entries = new ArrayList();
        owner = null;
    }

    public DocOwner getOwner() {
        return owner;
    }

    public List getEntries() {
        // The live list is returned, so changes through it alter this log.
        return entries;
    }

    public void addEntry(DocChange docchange) {
        entries.add(docchange);
    }

    public void setOwner(DocOwner docownerObj) {
        owner = docownerObj;
    }

    public Object clone() {
        return null;
    }
}
