/*
 * Records document changes in the order they are added, along with an owner. getEntries returns
 * the live list. clone gives the copy its own list holding the same change objects and the same
 * owner, so appending to one log leaves the other unchanged.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.CloneableObject;

import java.util.ArrayList;
import java.util.List;

public class TransactionLog extends CloneableObject {

    private DocOwner owner = null;

    private List entries = null;

    public TransactionLog() {
        entries = new ArrayList();
        owner = null;
    }

    public DocOwner getOwner() {
        return owner;
    }

    public List getEntries() {
        return entries;
    }

    public void addEntry(DocChange docchange) {
        entries.add(docchange);
    }

    public void setOwner(DocOwner docownerObj) {
        owner = docownerObj;
    }

    public Object clone() {
        TransactionLog copy = new TransactionLog();
        copy.owner = owner;
        copy.entries.addAll(entries);
        return copy;
    }
}
