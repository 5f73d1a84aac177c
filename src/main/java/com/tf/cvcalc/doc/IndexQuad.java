/*
 * A mutable holder for four short indices, each read and written on its own with no range checks.
 * All four start at zero, and reset puts all four back to zero together.
 */
package com.tf.cvcalc.doc;

public class IndexQuad {

    private short first;

    private short second;

    private short third;

    private short fourth;

    public final short getFirst() {
        return first;
    }

    public final void setFirst(short value) {
        first = value;
    }

    public final short getSecond() {
        return second;
    }

    public final void setSecond(short value) {
        second = value;
    }

    public final short getThird() {
        return third;
    }

    public final void setThird(short value) {
        third = value;
    }

    public final short getFourth() {
        return fourth;
    }

    public final void setFourth(short value) {
        fourth = value;
    }

    /**
     * Reset all four indices to zero.
     */
    public void reset() {
        fourth = 0;
        third = 0;
        second = 0;
        first = 0;
    }
}
