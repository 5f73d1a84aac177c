/*
 * Named byte data with a kind, size, label, index and an options bitmask of five single-bit flags
 * (1, 2, 4, 8, 16); the index starts at -1. Each add method ORs in whatever option it is given,
 * whatever its name, and the is methods test fixed bits, with D and E checked together.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.CloneableObject;

public class NamedBlob extends CloneableObject {

    private String name;

    private byte data[];

    private short kind;

    private short options;

    private int size;

    private String label;

    private int index;

    public static final short OPTION_A = 1;

    public static final short OPTION_B = 2;

    public static final short OPTION_C = 4;

    public static final short OPTION_D = 8;

    public static final short OPTION_E = 16;

    /**
     * Keeps the array it is given, not a copy; kind and size start at 0 and label at null.
     */
    public NamedBlob(String name, byte data[], short options) {
        index = -1;
        this.name = name;
        this.data = data;
        this.options = options;
    }

    public final short getKind() {
        return kind;
    }

    public final void setKind(short value) {
        kind = value;
    }

    public final byte[] getData() {
        return data;
    }

    protected final void setData(byte[] value) {
        data = value;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
        index = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int value) {
        size = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final boolean isOptionA() {
        return (options & OPTION_A) == OPTION_A;
    }

    public final void addOptionA(short option) {
        options |= option;
    }

    public final boolean isOptionB() {
        return (options & OPTION_B) == OPTION_B;
    }

    public final void addOptionB(short option) {
        options |= option;
    }

    public final boolean isOptionC() {
        return (options & OPTION_C) == OPTION_C;
    }

    public final void addOptionC(short option) {
        options |= option;
    }

    public final boolean isOptionDOrE() {
        boolean flag = (options & OPTION_D) == OPTION_D;
        boolean flag2 = (options & OPTION_E) == OPTION_E;
        return flag || flag2;
    }

    public final void addOptionE(short option) {
        options |= option;
    }

    public final short getOptions() {
        return options;
    }

    /**
     * The clone shares the source's data array and leaves label null, because the constructor does
     * not take a label.
     */
    public final Object clone() {
        NamedBlob obj = new NamedBlob(name, data, options);
        obj.setKind(kind);
        obj.setSize(size);
        obj.setIndex(index);
        return obj;
    }

    /**
     * Names compare by content but data arrays by identity, so two blobs match only when they
     * share one array. A fresh clone from clone() therefore equals its source.
     */
    public boolean equals(Object obj) {
        NamedBlob chartDef = (NamedBlob) obj;
        return chartDef.getName().equals(getName())
                        && chartDef.getData().equals(getData())
                        && chartDef.getOptions() == getOptions();
    }
}
