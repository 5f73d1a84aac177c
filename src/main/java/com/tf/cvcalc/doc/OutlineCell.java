/*
 * An outline node that applies to a span of indices. Merging with a range that covers the span
 * acts like the plain node merge. When the ranges only overlap and mode bit 0x02 is set, this span
 * is trimmed to the part outside the other range.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.FormatNode;
import com.tf.cvcalc.base.util.IndexRange;

public class OutlineCell extends FlaggedCell {

    protected IndexRange range;

    public OutlineCell(int start, int end, short valueA, short valueB) {
        super(valueA, valueB);
        range = new IndexRange(start, end);
    }

    public OutlineCell(OutlineCell src) {
        super(src);
        this.range = new IndexRange(src.getRange());
    }

    public final IndexRange getRange() {
        return range;
    }

    public FormatNode mergeWithRange(int mode, short value, IndexRange other) {
        if (other.contains(this.range)) {
            // Update like a generic non range dependant cell.
            return super.mergeWith(mode, value);
        } else if (other.intersects(this.range)) {
            // The ranges overlap.
            if ((mode & 0x02) == 0x02) {
                // Span 2..10 against 5..20 becomes 2..4, and 8..15 against 5..10 becomes 11..15.
                // Span 1..10 against 4..6 keeps only 1..3.
                if (this.range.getStart() < other.getStart()) {
                    // Keep the part before the other range.
                    this.range.setEnd(other.getStart() - 1);
                } else {
                    // Keep the part after the other range.
                    this.range.setStart(other.getEnd() + 1);
                }
            }
        }
        return this;
    }

    @Override
    public Object clone() {
        return new OutlineCell(this);
    }

    /**
     * True when the effective value, 0 if hidden, equals s2 and the plain match on s1 holds.
     */
    public boolean matchesLevel(short s1, short s2) {
        return getEffectiveValue() == s2 && super.matchesValue(s1);
    }

    @Override
    public String toString() {
        return "[outline : " + getLevel() + "]"
                + range.getStart() + ":" + range.getEnd();
    }

}
