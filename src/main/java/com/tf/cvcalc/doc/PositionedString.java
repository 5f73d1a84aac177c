package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.TextRun;

/**
 * A formatted string holding location information
 */

public class PositionedString extends FormattedString
{   
	
    /**
     * The only constructor overwrites both fields, so -1 shows only if the caller passes it.
     */
    private int start = -1;
    private int end = -1;
	
	public PositionedString(String value, TextRun[] aiRun, int start, int end)
	{
	    // Uses the two-argument super constructor, so flags start at 0.
	    super( value, aiRun);
	    this.start = start;
	    this.end = end;
	}
	
	/**
	 * Gets the start value.
	 * @return start.
	 */
	public final int getStart()
	{
	    return this.start;
	}

	/**
	 * Sets the start.
	 * @param start start to set
	 */
	public final void setStart(int start)
	{
	    this.start = start;
	}
	
	/**
	 * Gets the end value.
	 * @return end
	 */
	public final int getEnd()
	{
	    return this.end;
	}

	/**
	 * Sets the end.
	 * @param end end to set.
	 */
	public final void setEnd(int end)
	{
	    this.end = end;
	}
	
	public static boolean isValidLevel( int outlineLevel )
	{
	    // Accepts 0..3 inclusive.
	    return outlineLevel >= 0 && outlineLevel <= 3;
	}
	
	public static boolean isValidDigit( int chars )
	{
	    // Accepts 0..9 inclusive.
	    return chars >= 0 && chars <= 9;
	}

	public String toString() {
		return getText() + " >> " + start + ", " + end;
	}
}
