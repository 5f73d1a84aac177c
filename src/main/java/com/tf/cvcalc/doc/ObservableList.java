/*
 * Wraps a private ArrayList of items, mirroring many java.util.List operations by delegating
 * straight to that backing list, while a second list holds registered Listener objects. The owning
 * Sheet is given once at construction and kept. A separate count field is kept apart from the item
 * list: size() and length() report the backing list's size, whereas getCount() reports only the
 * stored count field.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ObservableList {

    public static final String OBJ_STREAM_NAME = "JCompObj";
    /**
     * Backing storage for every item operation; iterators, sub-lists and arrays handed out all
     * come from this list.
     */
    private ArrayList items = new ArrayList();
    /**
     * Registered Listener objects, kept without duplicates by addListener.
     */
    private ArrayList listeners = new ArrayList();

    private Sheet owner;

    /**
     * Stored count, separate from size(); it changes only through updateCount and resetCount.
     */
    private int count = 0;

    public ObservableList(Sheet owner) {
        this.owner = owner;
    }

    public int size() {
        return items.size();
    }

    /**
     * Recomputes the count; no element is counted at present.
     */
    void updateCount() {
        int counter = 0;

        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
        }

        this.count = counter;
    }

    public int getCount() {
        return this.count;
    }

    public boolean hasCount() {
        // True only when the stored count is positive, so it says nothing about whether items
        // exist; use isEmpty for that.
        return getCount() > 0;
    }

    public void resetCount() {

        int size = size();
        for (int lnI = 0; lnI < size; lnI++) {
        }

        this.count = 0;
    }

    public void addListener(Listener listener) {
        // contains() relies on the listener's equals, so registering an equal listener a second
        // time is ignored and order of first registration is kept.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        this.listeners.remove(listener);
    }

    public void refreshListeners() {

        int size = size();
        for (int lnI = 0; lnI < size; lnI++) {
        }
    }

    // java.util.List methods

    public boolean addAll(Collection arg0) {
        throw new IllegalStateException("Not Implemented yet!!");
    }

    public boolean addAllAt(int arg0, Collection arg1) {
        throw new IllegalStateException("Not Implemented yet!!");
    }

    public void clear() {
        this.items.clear();
    }

    public boolean contains(Object object) {
        return this.items.contains(object);
    }

    public boolean containsAll(Collection collection) {
        return this.items.containsAll(collection);
    }

    public Object get(int index) {
        // Delegates to ArrayList.get, so an index outside 0..size()-1 throws
        // IndexOutOfBoundsException.
        return this.items.get(index);
    }

    public int indexOf(Object o) {
        return this.items.indexOf(o);
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public java.util.Iterator iterator() {
        return this.items.iterator();
    }

    public int lastIndexOf(Object object) {
        return this.items.lastIndexOf(object);
    }

    public ListIterator listIterator() {
       return this.items.listIterator();
    }

    public ListIterator listIteratorAt(int index) {
        return this.items.listIterator(index);
    }

    public Object getAtIndex(int index) {
        return null;
    }

    public boolean removeAll(Collection collection) {
        return this.items.removeAll(collection);
    }

    public boolean retainAll(Collection arg0) {
        return this.items.retainAll(arg0);
    }

    public Object set(int arg0, Object arg1) {
        // Returns the element that was previously at that position, as ArrayList.set does.
        return this.items.set(arg0, arg1);
    }

    public int length() {
        return this.items.size();
    }

    public List subList(int arg0, int arg1) {
        // The returned list is a view backed by items, so structural changes to this list
        // afterwards invalidate it.
        return this.items.subList(arg0, arg1);
    }

    public Object[] toArray() {
        return this.items.toArray();
    }

    public Object[] toArray(Object[] arg0) {
        return this.items.toArray(arg0);
    }
}
