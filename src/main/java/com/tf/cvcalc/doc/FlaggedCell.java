/*
 * A leaf format node that packs two short values with a flags word: the low four bits hold an
 * outline level, bit 16 marks collapsed and bit 32 hidden. A hidden node reports an effective
 * value of 0 and counts as empty. Merging returns null for a node with no flags whose valueB
 * equals the given value.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.FormatNode;

public class FlaggedCell implements FormatNode {

    private final static short COLLAPSED = 16;
    private final static short HIDDEN = 32;
    private final static short LEVEL_MASK = 15;
    private final static short NONE = 0;

    protected short valueA;
    protected short valueB;
    protected short flags;
    private boolean initDefault;
    private boolean showZero;
    private boolean moveInRegion;

    public FlaggedCell(short valueA, short valueB) {
        this.valueA = valueA;
        this.valueB = valueB;
        flags = NONE;
    }

    /**
     * Copies only the two values and the flags; the three booleans start false in the copy.
     */
    public FlaggedCell(FlaggedCell src) {
        this.valueA = src.valueA;
        this.valueB = src.valueB;
        this.flags = src.flags;
    }

    public final short getEffectiveValue() {
        if ((flags & HIDDEN) == HIDDEN) {
            return NONE;
        }
        return getValueA();
    }

    public final short getValueA() {
        return valueA;
    }

    public final void setValueA(short v) {
        valueA = v;
    }

    public final short getValueB() {
        return valueB;
    }

    public void setValueB(short value) {
        valueB = value;
    }

    public final short getFlags() {
        return flags;
    }

    public final void setFlags(short value) {
        flags = value;
    }

    public final boolean isEmptyValue() {
        return (flags & HIDDEN) == HIDDEN || valueA == 0;
    }

    public final void setHiddenFlag(boolean b) {
        if (b) {
            flags |= HIDDEN;
        } else {
            flags &= ~HIDDEN;
        }
    }

    public final boolean isHidden() {
        return (flags & HIDDEN) == HIDDEN;
    }

    public final byte getLevel() {
        // the lower four bits hold the level
        return (byte) (flags & LEVEL_MASK);
    }

    /**
     * Clears the old level bits and ORs in l without masking it, so l has to be 0 to 15. With
     * flags 37 (hidden plus level 5), setLevel(3) gives 35, while a level of 17 would also set the
     * collapsed bit.
     */
    public final void setLevel(byte l) {
        flags = (short) ((flags & ~LEVEL_MASK) | l);
    }

    public final boolean isCollapsed() {
        return (flags & COLLAPSED) == COLLAPSED;
    }

    public final void setCollapsed(boolean b) {
        if (b) {
            flags |= COLLAPSED;
        } else {
            flags &= ~COLLAPSED;
        }
    }

    /**
     * Mode bit 0x02 resets valueB to 0 before the match test, so with that bit and a value of 0 a
     * node without flags returns null.
     */
    public FormatNode mergeWith(int mode, short value) {
        if ((mode & 0x02) == 0x02) {
            this.setValueB(NONE);
        }
        if (this.matchesValue(value)) {
            // Nothing differs from the given value, so this node can be dropped.
            return null;
        }
        return this;
    }

    public Object clone() {
        return new FlaggedCell(this);
    }

    public boolean isLeaf() {
        return true;
    }

    public boolean matchesValue(short v) {
        return getValueB() == v && flags == NONE;
    }

    /**
     * Remaps the valueB format index from one workbook's numbering to the other's; valueA is left
     * unchanged.
     */
    public final void shiftIndex(Workbook from, Workbook to) {
        valueB = FormatProperty.translateFormatIndex(from, to, valueB);
    }

    /**
     * A row record carries its own format when its format index (valueB) is not 0.
     */
    public final boolean hasFormat() {
        return valueB != NONE;
    }

    public final void setInitDefault(boolean b) {
        initDefault = b;
    }

    public final boolean isShowZero() {
        return showZero;
    }

    public final boolean isMoveInRegion() {
        return moveInRegion;
    }
}
