/*
 * Models an inclusive span of positions from first to last, plus a nesting level, with the overlap
 * test and set operations used to stack spans into levels. compareTo sorts by level, then by
 * start, then puts wider spans first. intersect produces a span one level deeper than its deeper
 * input, while union returns a span at the default level 1. Both return null when the spans do not
 * overlap.
 */
package com.tf.cvcalc.doc;

/**
 * A span from first to last with a nesting level.
 */
public class ColumnSpan implements Comparable {
    
    private int first;
    private int last;
    private byte level;
    
    public ColumnSpan(int first, int last) {
        this.first = first;
        this.last = last;
        this.level = 1; // default value
    }
    
    public ColumnSpan(int first, int last, byte level) {
        this.first = first;
        this.last = last;
        this.level = level;
    }
    
    public int getFirst() {
        return first;
    }
    
    public void setFirst(int first) {
        this.first = first;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }
    
    public byte getLevel() {
        return level;
    }
    
    public void setLevel(byte level) {
        this.level = level;
    }
    
    /**
     * Lower levels sort first. At equal level the smaller first comes first, and at equal first
     * the larger last comes first, so {1->2,8} sorts before {1->2,5}.
     */
    public int compareTo(Object obj) {
        ColumnSpan other = (ColumnSpan) obj;
        
        if (other.getLevel() > getLevel()) {
            return -1;
        } else if (other.getLevel() == getLevel()) {
            if (other.getFirst() > getFirst()) {
                return -1;
            } else if (other.getFirst() < getFirst()) {
                return 1;
            } else {
                if (other.getLast() > getLast()) {
                    return 1;
                } else if (other.getLast() < getLast()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        } else {
            return 1;
        }
    }
    
    public ColumnSpan intersect(ColumnSpan range) {
        if (overlaps(range)) {
            ColumnSpan r = new ColumnSpan(Math.max(range.getFirst(), getFirst()), Math.min(range.getLast(), getLast()));
            // The result sits one level below the deeper input: {1->2,5} intersected with {2->4,9}
            // gives {3->4,5}.
            r.setLevel((byte) Math.max(getLevel() + 1, range.getLevel() + 1));
            return r;
        } else {
            return null;
        }
    }
    
    /**
     * Ends are inclusive, so spans that share a single position, such as 2..5 and 5..9, count as
     * overlapping.
     */
    public boolean overlaps(ColumnSpan range) {
        if (getFirst() <= range.getFirst() && getLast() >= range.getFirst()) {
            return true;
        } else if (getFirst() <= range.getLast() && getLast() >= range.getLast()) {
            return true;
        } else if (range.getFirst() <= getFirst() && range.getLast() >= getFirst()) {
            return true;
        } else if (range.getFirst() <= getLast() && range.getLast() >= getLast()) {
            return true;
        } else {
            return false;
        }
    }

    public ColumnSpan union(ColumnSpan range) {
        if (overlaps(range)) {
            return new ColumnSpan(Math.min(getFirst(), range.getFirst()), Math.max(getLast(), range.getLast()));
        } else {
            return null;
        }
    }
    
    public ColumnSpan copy() {
        return new ColumnSpan(first, last, level);
    }
    
    /**
     * Gives the distance between the ends, so a single-position span such as 3..3 has length 0.
     */
    public int length() {
        return last - first;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append(level).append("->").append(first).append(",").append(last).append("}");
        return sb.toString();
    }
   
}
