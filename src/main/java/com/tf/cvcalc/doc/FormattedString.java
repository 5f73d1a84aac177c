package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.base.util.CloneableObject;

/**
 * A string optionally carrying format and rich text information
 */

public class FormattedString extends CloneableObject
{

    /**
     * Stays 0 unless the three-argument constructor or setFlags sets it.
     */
    private short flags;
    private String text;
    private TextRun[] runs;

    /**
     * string only.
     */
    public FormattedString(String text)
    {
        this.text = text;
    }

    /**
     * string and runs.
     */
    public FormattedString(String text, TextRun[] aiRun)
    {
        this(text);
        this.runs = aiRun;
    }
    
    /**
     * string and flags and runs.
     */
    public FormattedString(String text, short flags, TextRun[] aiRun)
    {
        this(text, aiRun);
        this.flags = flags;
    }

    /**
     * Gets the flags.
     * @return flags
     */
    public final short getFlags()
    {
        return this.flags;
    }

    /**
     * Sets the flags.
     * @param flags flags to set
     */
    public final void setFlags(short flags)
    {
        this.flags = flags;
    }

    /**
     * Gets the text.
     * @return text
     */
    public final String getText()
    {
        return this.text;
    }

    /**
     * Sets the text.
     * @param text text to set.
     */
    public final void setText(String text)
    {
        this.text = text;
    }
    
    /**
     * Gets the runs.
     * @return runs.
     */
    public final TextRun[] getRuns()
    {
        return this.runs;
    }

    /**
     * Sets the runs.
     * @param run array of formatting run.
     */
    public final void setRuns(TextRun[] run)
    {
        this.runs = run;
    }
    
    public boolean equals(Object obj) {
        // obj must be a FormattedString. Text may be null on both sides and still compare equal.
        FormattedString formattedString = (FormattedString) obj;
        boolean textEqual = (this.text == null && formattedString.getText() == null) || (this.text != null && this.text.equals(formattedString.getText()));
        boolean flagEqual = (this.flags == formattedString.getFlags());
        boolean runEqual = areRunsEqual(this.runs, formattedString.getRuns());
        
        return textEqual && flagEqual && runEqual;
    }
    
    public final boolean areRunsEqual(TextRun[] runs1, TextRun[] runs2){
    	
        // Two null arrays are equal, but a null array and an empty one are not.
        if(runs1 == null || runs2 == null || runs1.length != runs2.length){
	        
        	if(runs1 == null && runs2 == null){
        	    return true;
        	}	    
        	return false;
	    }
	    
	    boolean runEqual = true;
	    // runs1 elements must be non-null; there is no early exit, so every pair is compared.
	    for(int i=0;i<runs1.length;i++){
	        if(!runs1[i].equals(runs2[i])){
	            runEqual = false;
	        }
	    }
	    
	    return runEqual;
    }

    public final Object clone(){
    
        // The runs array is shared with the clone, so changing one of its elements shows in both.
        return new FormattedString(this.text, this.flags, this.runs);
    }
    
	public String toString() {
		// A null text prints as "null". Each run prints as [position, format index].
		String ret = text+ " >> "; 
		
		if (runs  != null) {
			for (int i=0; i<runs.length; i++) {
				ret += "[" + runs[i].getStart() + ", " + runs[i].getFontIndex() + "]  ";
			}
		}
		return ret;
	}
    
}
