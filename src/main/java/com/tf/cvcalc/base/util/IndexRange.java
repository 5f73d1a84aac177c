/*
 * A mutable pair of inclusive bounds with containment, overlap, shift and whole-row tests; callers
 * can change it in place through the setters and shift.
 */
package com.tf.cvcalc.base.util;

/**
 * An inclusive span of indexes (columns 0..255 or rows). (0, -1) is the empty span.
 */
public class IndexRange {

	private static final int MAX_COLUMN = 255;

	private int start;
	private int end;

	public IndexRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public IndexRange(IndexRange src) {
		this(src.start, src.end);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/** Number of indexes in the span; 0 for the empty span. */
	public int getLength() {
		// For example, (3, 7) gives 5 and (0, -1) gives 0; a span whose end lies further below its
		// start gives a negative count.
		return end - start + 1;
	}

	/** True when first..last lies inside this span. */
	public boolean contains(int first, int last) {
		return start <= first && last <= end;
	}

	/** True when the other span lies inside this span. */
	public boolean contains(IndexRange other) {
		return contains(other.start, other.end);
	}

	/** True when the two spans have an index in common. */
	public boolean intersects(IndexRange other) {
		return overlaps(other.start, other.end);
	}

	/** True when first..last has an index in common with this span. */
	public boolean overlaps(int first, int last) {
		// Bounds are inclusive, so (2, 5) and (5, 9) overlap at 5.
		return first <= end && start <= last;
	}

	/** Moves the span by delta. */
	public void shift(int delta) {
		start += delta;
		end += delta;
	}

	/** True when the span covers every column 0..255. */
	public boolean isWholeRange() {
		// Only 255 is a fixed limit here; a start below 0 also counts as whole.
		return start <= 0 && end >= MAX_COLUMN;
	}

	/** True when both spans have the same start and end. */
	public boolean isSame(IndexRange other) {
		return other != null && start == other.start && end == other.end;
	}
}
