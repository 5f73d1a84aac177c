/*
 * Represents a cell whose text is an entry of the workbook's shared string table at stringIndex,
 * with its format at formatIndex in the page format list. Text reads go through getFormatString,
 * which resolves the index and adds a quote when the format has a quote prefix. rebind copies the
 * string entry into a new workbook, remapping rich text fonts, and repoints stringIndex.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.FormatSettings;
import com.tf.cvcalc.base.text.TextRun;

/**
 * A cell whose text is an entry of the workbook's shared string table.
 */
public class SharedStringCell extends FormatProperty {

    //
    // Private Members
    //

    /** The shared string index. */
    private int stringIndex;

    //
    // Constructors
    //

    /** 
     * Constructs a shared string cell. 
     */
    public SharedStringCell(Workbook book, int stringIndex, short ixfe) {
    	super(book, ixfe);
        this.stringIndex = stringIndex;
    }

    /** 
     * Constructor for clone. 
     */
    protected SharedStringCell(SharedStringCell aStringCell) {
    	super(aStringCell);
        this.stringIndex = aStringCell.stringIndex;
    }
    
    public short getTypeCode() {
    	return 2;
    }
    
    public final boolean isErrorValue() {
    	return true;
    }

	public Object clone() {
	    return new SharedStringCell(this);
	}
	
	public final Object getObjectValue() {
	    return getFormatString();
	}
	
    public final String getStringValue() {
    	return getFormatString();
    }

    public final int getIndexValue() {
    	return this.stringIndex;
    }

    /** Returns the shared string, with a leading quote if the cell format asks for one. */
    public final String getFormatString() {
        CellFormat cellFmt = book.getPageFormat().get(formatIndex);
        String formatStr = book.getNameList().getStringAt(this.stringIndex);
        // The quote is part of the returned text, so getStringValue, getObjectValue and
        // getFormattedChars all see it as well.
        if (cellFmt.hasQuotePrefix()) {
            return "'" + formatStr; //$NON-NLS-1$
        } else {
            return formatStr;
        }
    } // getFormatString():String

    public final void setIntFormat(int v, short ixfe) {
    	super.applyIndex(ixfe);
    	this.stringIndex = v;
    }

    public final char[] getFormattedChars() {
        return book.getNumberFormat().getFormat(getFormatValue()).formatText(getFormatString());
    }

    /** Switches the cell to a copy of its format that has no quote prefix. */
    protected final void clearQuotePrefix() {
        CellFormat cellFmt = book.getPageFormat().get(formatIndex);
        if (cellFmt.hasQuotePrefix()) {
            // The stored format is cloned rather than edited, so any other holder of that format
            // index keeps its quote prefix.
            CellFormat newFmt = (CellFormat) cellFmt.clone();
            newFmt.setQuotePrefix(false);
            setFormatIndex((short) book.getPageFormat().addCellFormat(newFmt));
        }
    }

    protected void rebind(Workbook newBook) {
        // The string is read from the current book before the superclass rebind runs.
        copyRichTextRuns(newBook);
        super.rebind(newBook);
    }
    
    private void copyRichTextRuns(Workbook newBook) {
        
        FormattedString strInfo = (FormattedString)book.getNameList().get(getIndexValue());
        TextRun[] runs = strInfo.getRuns();
        TextRun[] destRuns = remapRichTextRuns(book, newBook, runs);
        
        // Without runs, the same entry object is added to the new book; with runs, a new entry
        // with the text, flags and remapped runs is added. Either way, stringIndex becomes the
        // index the new book returns.
        if (destRuns != null) {
            FormattedString fmtStr = new FormattedString(strInfo.getText(), strInfo.getFlags(), destRuns);
            stringIndex = newBook.addNameEntry(fmtStr);
        } else {
            stringIndex = newBook.addNameEntry(strInfo);
        }
    }
    
    public static final TextRun[] remapRichTextRuns(Workbook srcBook, Workbook destBook, TextRun[] runs) {
        
        if (runs != null) {
            TextRun[] destRuns = new TextRun[runs.length];
            
            FormatSettings srcFontFormatObjects = srcBook.getFormatSettings(); 
            FormatSettings destFontFormatObjects = destBook.getFormatSettings();
            
            FontFormat fontFormat;
            for (int i = 0; i < runs.length; i++) {
                fontFormat = null;
                // A run whose font index is past the end of the source font list takes font 0.
                // Each font is added to the destination list, and the run keeps its start and
                // length under the returned index.
                if (runs[i].getFontIndex() < srcFontFormatObjects.size()) {
                    fontFormat = srcFontFormatObjects.get(runs[i].getFontIndex());
                } else { // fall back to the first font format
                    fontFormat = srcFontFormatObjects.get(0);
                }
                int destFontIndex = destFontFormatObjects.addFontFormat(fontFormat);
                
                destRuns[i] = new TextRun(runs[i].getStart(), runs[i].getLength(), (short)destFontIndex);
            }
            
            return destRuns;
        }
        
        return null;
    }
}
