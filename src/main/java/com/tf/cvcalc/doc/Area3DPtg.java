/*
 * Models a cell range that also spans sheets, from firstIndex to lastIndex, and turns it into
 * formula text and a length-prefixed token byte form, and back again. Text is built in two steps:
 * appendSheetRef writes the sheet prefix, and the inherited appendRangeRef writes the cells. The
 * external flag and sheetIndex, set through setSheetRef, send the prefix to appendSheetName, which
 * uses the workbook's link names instead of sheet names. The byte helpers use FormulaWriter for
 * both writing and reading, with a 2-byte length header in front of one token. parseInto reads
 * text back in: it takes an optional quoted sheet prefix and then the range.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.formula.FormulaConstants;
import com.tf.cvcalc.base.util.CharUtils;
import com.tf.cvcalc.doc.formula.FormulaTokenKinds;
import com.tf.cvcalc.doc.formula.FormulaWriter;

/**
 * A CellRange that also references a first and a last sheet index.
 */
public class Area3DPtg extends CellRange implements FormulaConstants
{
    /**
     * First and last sheet of the span; one sheet when equal. size() and containsIndex treat both
     * ends as inclusive.
     */
    private int firstIndex, lastIndex;

    /**
     * Stays -1 until setSheetRef or setSheetIndex is called. It is passed as the name index to
     * appendSheetName, which only reads it for external references.
     */
    private int sheetIndex = -1;
    
    /**
     * When true, appendSheetRef writes link names through appendSheetName instead of looking up
     * sheets in the workbook.
     */
    private boolean external;


    public Area3DPtg()
    {
        // Empty reference: sheet 0 and cell (0,0) on both ends.
        super(0, 0, 0, 0);
        lastIndex = firstIndex = 0;
    }

    public Area3DPtg(int index, int row, int col)
    {
        // A single cell on a single sheet, so both corners and both sheet ends are equal.
        super(row, col, row, col);
        lastIndex = firstIndex = index;
    }

    public Area3DPtg(int firstIndex, int lastIndex, int row, int col)
    {
        super(row, col, row, col);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public Area3DPtg(int index, int row, int col, int lastRow, int lastCol)
    {
        super(row, col, lastRow, lastCol);
        this.lastIndex = firstIndex = index;
    }

    public Area3DPtg(int firstIndex, int lastIndex, int row, int col, int lastRow, int lastCol)
    {
        super(row, col, lastRow, lastCol);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public Area3DPtg(int firstIndex, boolean rowRelative1, int row, boolean colRelative1,
            int column, int lastIndex, boolean rowRelative2, int lastRow, boolean colRelative2,
            int lastCol)
    {
        // The range keeps the relative/absolute flag of each row and column. clone uses this
        // constructor so those flags are kept.
        super(rowRelative1, row, colRelative1, column, rowRelative2, lastRow, colRelative2, lastCol);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }


    /**
     * Returns the first element of this Area3DPtg.
     */
    public final int getFirstIndex()
    {
        return firstIndex;
    }

    /**
     * Sets the first element of this Area3DPtg.
     */
    public final void setFirstIndex(int index)
    {
        firstIndex = index;
    }

    /**
     * Returns the last element of this Area3DPtg.
     */
    public final int getLastIndex()
    {
        return lastIndex;
    }

    /**
     * Sets the last element of this Area3DPtg.
     */
    public final void setLastIndex(int index)
    {
        lastIndex = index;
    }

    /**
     * Sets the single element of this Area3DPtg. Both first and last element will
     * be set to the given value.
     */
    public final void setSingleIndex(int index)
    {
        lastIndex = firstIndex = index;
    }

    /**
     * Sets the first and last element of this Area3DPtg.
     */
    public final void setFirstAndLast(int first, int last)
    {
        firstIndex = first;
        lastIndex = last;
    }

    /**
     * Collapses this to one cell on one sheet and overwrites every bound.
     */
    public final void setSingleCell(int index, int row, int column)
    {
        lastIndex = firstIndex = index;
        setBounds(row, column, row, column);
    }

    public final void setArea(int firstIndex1, int row, int column, int lastIndex1, int lastRow,
            int lastCol)
    {
        firstIndex = firstIndex1;
        lastIndex = lastIndex1;
        setBounds(row, column, lastRow, lastCol);
    }


    /**
     * Increases or decreases the indexes of this Area3DPtg whose value is above or equal the given
     * position by a given increment. If the first element index is smaller then the given position
     * and the last element index is above or equal the given position then only the last element
     * index will be changed.
     */
    public final void shiftIndexes(int pivot, int shift)
    {
        if (firstIndex >= pivot) {
            setFirstAndLast(firstIndex + shift, lastIndex + shift);
        }
        else if (lastIndex >= pivot) {
            setLastIndex(lastIndex + shift);
        }
    }

    /**
     * Returns the number of elements in this Area3DPtg.
     */
    public final int size()
    {
        // Counts inclusively, so first=2 and last=4 give 3. Reversed ends give zero or less.
        return lastIndex - firstIndex + 1;
    }

    /**
     * Checks if the given index lies within the elements of this Area3DPtg
     * and the given cell lies within its range.
     */
    public final boolean containsIndex(int index, int row, int column)
    {
        return (index >= firstIndex && index <= lastIndex)
                && contains(row, column);
    }

    public final boolean containsArea(Area3DPtg area)
    {
        // Checks only the two corners. Since both the sheet span and the cell box are intervals,
        // containing both corners means containing the whole area.
        return containsIndex(area.getFirstIndex(), area.getFirstRow(), area.getFirstColumn())
                && containsIndex(area.getLastIndex(), area.getLastRow(), area.getLastColumn());
    }


    public boolean isSingle()
    {
        return firstIndex == lastIndex;
    }

    @Override
    public final boolean isValid()
    {
        // A reference across more than one sheet is never valid here, even when its cell range is.
        return isSingle() && super.isValid();
    }


    /**
     * Returns the formula representation of this Area3DPtg.
     */
    public final String toFormulaString(Workbook wb, boolean pretty, int row, int col)
    {
        return toFormulaStringOf(wb, this, pretty, row, col);
    }

    public final char[] toFormulaChars(Workbook wb, boolean pretty, int row, int col)
    {
        return toFormulaCharsOf(wb, this, pretty, row, col);
    }

    public static final String toFormulaStringOf(Workbook wb, Area3DPtg area3D, boolean pretty,
            int row, int col)
    {
        StringBuffer buf = new StringBuffer(30);
        // A null area gives an empty string, not an exception.
        if (area3D != null) {
            area3D.appendSheetRef(wb, buf, area3D.getFirstIndex(), area3D.getLastIndex(), area3D.getSheetIndex());
            appendRangeRef(buf, area3D, pretty, row, col);
        }
        return buf.toString();
    }

    public static final char[] toFormulaCharsOf(Workbook wb, Area3DPtg area3D, boolean pretty, int row, int col)
    {
        StringBuffer buf = new StringBuffer(30);
        if (area3D != null) {
            area3D.appendSheetRef(wb, buf, area3D.getFirstIndex(), area3D.getLastIndex(), area3D.getSheetIndex() );
            appendRangeRef(buf, area3D, pretty, row, col);
        }
        
        // The buffer is copied into an exact-length array, so callers get no unused capacity.
        char[] chars = new char[buf.length()];
        buf.getChars(0, buf.length(), chars, 0);
        return chars;
    }

    
    /** Returns the formula representation of the CellRange having the given
     *  area and offset.
     */
    public final String formatWithPrefix(Workbook wb, int first, int last,
            CellRange area, boolean pretty, int row, int col, int lastSheet)
    {
        // The sheet prefix follows this object's external flag, but the cells come from the given
        // area. So one prefix can be combined with another range.
        StringBuffer buf = new StringBuffer();
        appendSheetRef(wb, buf, first, last, lastSheet);
        appendRangeRef(buf, area, pretty, row, col);
        return buf.toString();
    }

    /**
     * Appends the sheet reference (the sheet name, or the first and last sheet names separated
     * by a colon, followed by "!"), or an error text if the first index is invalid.
     */
    public void appendSheetRef(Workbook wb, StringBuffer buf, int first, int last,
            int lastSheet)
    {
        // External references skip the digit and punctuation quoting check below. appendSheetName
        // always quotes.
        if(isExternal()){
            appendSheetName(wb, buf, lastSheet, first, last);
            return;
        }
     
        // Both -1 and 0xFFFF mean there is no sheet. Only the error text at ERROR_CODES[5] is
        // written, with no '!' and nothing else.
        if (first == -1 || first == 0xFFFF) {
            buf.append( ERROR_CODES[5] );
        }
        else {
            if (first == last) {
                // The name is quoted when indexOfQuoteChar finds a reason, which is a leading
                // digit or a character that needsQuote accepts.
                char[] sheetNames = wb.getSheet(first).getSheetName().toCharArray();
                if( indexOfQuoteChar(sheetNames, 0) == -1){
                    buf.append(sheetNames);
                }else{
                    buf.append('\'').append(sheetNames).append('\'');
                }
            }
            else {
                // For a span, one set of quotes wraps the whole "first:last" pair. So if either
                // name needs quoting, both are quoted together.
                boolean canskipquote = true;
                char[] sheetNames = wb.getSheet(first).getSheetName().toCharArray();
                if( indexOfQuoteChar(sheetNames, 0) > -1)
                    canskipquote = false;
                    
                if( canskipquote && ( indexOfQuoteChar(wb.getSheet(last).getSheetName().toCharArray(), 0) > -1))
                    canskipquote = false;
                
                if( canskipquote )
                    buf.append(sheetNames).append(':').append(wb.getSheet(last).getSheetName());
                else
                    buf.append('\'').append(sheetNames).append(':').append(wb.getSheet(last).getSheetName())
                    .append('\'');
            }
            // The '!' is added only on the valid-sheet path, which separates the prefix from the
            // cell part that appendRangeRef writes.
            buf.append('!');
        }
    }

    /**
     * Appends the external sheet reference (the name, or the first and last names separated
     * by a colon, followed by "!"), or an error text if the first index is invalid.
     */
    public static void appendSheetName(Workbook wb, StringBuffer buf, int sheetNameIndex,
            int first, int last)
    {
        if (first == -1 || first == 0xFFFF) {
            buf.append( ERROR_CODES[5] );
        }
        else {
            if (first == last) {
                // sheetNameIndex picks the link, and first and last pick names within it through
                // wb.getLinkName.
                buf.append('\'').append(wb.getLinkName(sheetNameIndex, first).toCharArray());
                buf.append('\'');
            }
            else {
                buf.append('\'').append(wb.getLinkName(sheetNameIndex, first));
                buf.append(':');
                buf.append(wb.getLinkName(sheetNameIndex, last));
                buf.append('\'');
            }
            buf.append('!');
        }
    }


    /**
     * Returns the sheet reference for the given first and last sheet index.
     */
    public String formatOf(Workbook wb, int firstSheetIndex, int lastSheetIndex)
    {
        StringBuffer buf = new StringBuffer(20);
        // The result of wb.addName is passed as the name index. appendSheetRef only uses it when
        // this reference is external, yet the call is made every time.
        appendSheetRef(wb, buf, firstSheetIndex, lastSheetIndex, wb.addName(firstSheetIndex,
            lastSheetIndex, null));
        return buf.toString();
    }

    private static int indexOfQuoteChar(char[] value, int sheetNamePos){
        // test if quoting is necessary
        int length = value.length;
        // Reads value[0] no matter what sheetNamePos is. A name that starts with a digit, after
        // CharUtils.normalize, returns position 0 right away.
        char first = CharUtils.normalize( value[0] );
        if (first >= '0' && first <= '9') {
            return 0;
        }
        // Otherwise returns the first position from sheetNamePos that needsQuote accepts, or -1 if
        // none does.
        int ret = -1;
        for (int i = sheetNamePos; i < length; i++) {
            if(needsQuote( value[i])){
                ret = i;
                break;
            }
        }        
        
        return ret;
    }


    private boolean isExternal()
    {
        return external;
    }

    public int getSheetIndex()
    {
        return sheetIndex;
    }

    public void setSheetRef(boolean external, int sheetIndex)
    {
        this.external = external;
        // Sets both at once, so formatting changes from sheet names to link names in one call.
        this.sheetIndex = sheetIndex;
    }
    
    public void setSheetIndex( int sheetIndex )
    {
        this.sheetIndex = sheetIndex;
    }
    
    private static boolean needsQuote(char c){
        // Normalizing first means variant forms of characters are tested as their ASCII
        // equivalents. The ranges take in space and ASCII punctuation, including code 127 and 128,
        // but not '_' (95), digits or letters.
        char normalized = CharUtils.normalize(c);
        if( (normalized >= 32 && normalized <= 47) || 
                        (normalized >= 58 && normalized <= 64) || 
                        (normalized >= 91 && normalized <= 94) || 
                        normalized == 96 || 
                        (normalized >= 123 && normalized <= 128) 
                    )
            return true;
        else
            return false;
    }
    
    public final byte[] toBytes( Workbook wb )
    {
        // Writing starts after two bytes, which are kept free for the length header written below.
        FormulaWriter writer = new FormulaWriter( wb, 23 );
        writer.skip( 2 );
        writer.writeCellRangePtg( ( byte ) 0, this );
        // The position after the token is the total size. The header stores that size minus its
        // own 2 bytes: a 7-byte token gives resultLength 9 and a header of 7.
        int resultLength = writer.getPosition();
        writer.setPosition( 0 );
        writer.writeShort( ( short ) ( resultLength - 2 ) );
        byte[] result = new byte[resultLength];
        System.arraycopy( writer.getBuffer(), 0, result, 0, result.length );
        return result;
    }

    
    public static final byte[] toRefBytes( Workbook wb, int sheet,
            int firstRow, int firstCol, int lastRow,
            int lastCol )
    {
        FormulaWriter writer = new FormulaWriter( wb );
        writer.skip( 2 );

        // The same sheet is passed for the first and last index, so the bytes always describe a
        // single-sheet area. The four false flags make every row and column absolute.
        writer.writeAreaPtg( ( byte ) 0, sheet, sheet, firstRow,
                lastRow, firstCol, lastCol, false, false, false, false, -1 );

        int resultLength = writer.getPosition();
        //store the written length in the totalLength header
        writer.setPosition( 0 );
        writer.writeShort( ( short ) ( resultLength - 2 ) );

        byte[] result = new byte[resultLength];
        System.arraycopy( writer.getBuffer(), 0, result, 0, resultLength );

        return result;
    }
    
    public static final Area3DPtg fromBytes( Workbook wb, byte[] bytes ){
        FormulaWriter writer = new FormulaWriter(wb, bytes);
        // The header counts the bytes after itself, so adding 2 gives the offset where the token
        // must end.
        int endPos = writer.readShort() + 2;
        Area3DPtg result = new Area3DPtg();

        byte tk = writer.readByte();
        // Only 3D area and 3D single-cell tokens are read. Any other token kind returns null.
        if (FormulaTokenKinds.isArea3d(tk)) {
            writer.readArea(result);
        }
        else
            if (FormulaTokenKinds.isRef3d(tk)) {
                writer.readRef(result);
            }
            else {
                return null;
            }

        // Returns null if the token did not fill exactly the length the header gave, for example
        // when bytes are trailing or short.
        if (endPos != writer.getPosition()) {
                return null;
        }
        
        return result;
    }

    public static final int readFirstIndex( Workbook wb, byte[] eptgs )
    {
        try {
            FormulaWriter writer = new FormulaWriter( wb, eptgs );
            // The length header is skipped and not checked here, unlike fromBytes.
            writer.skip( 2 );
            byte tk = writer.readByte();
            if( FormulaTokenKinds.isRef3d( tk ) || FormulaTokenKinds.isArea3d( tk ) ) {
                Area3DPtg area3Dptg = new Area3DPtg();
                writer.readReference( area3Dptg );
                // A reference across several sheets has no single first sheet to report, so it
                // falls through to -1.
                if( area3Dptg.isSingle() ) {
                    return area3Dptg.getFirstIndex();
                }
            }
        }
        catch( Exception e ) {
            // Any failure while reading becomes -1, the same result as an unsupported token.
            return -1;
        }
        return -1;
    }

    public static final boolean matchesBytes( Workbook wb, byte[] bytes, 
            int firstIndex, int firstRow, int firstCol, int lastRow, int lastCol )
    {
        FormulaWriter writer = new FormulaWriter(wb, bytes);
        Area3DPtg area = new Area3DPtg();

        writer.skip(2);
        byte tk = writer.readByte();
        
        // Both token kinds need a single-sheet reference whose sheet and all four bounds equal the
        // arguments. The relative flags are not compared.
        if(FormulaTokenKinds.isRef3d(tk)) {
            writer.readRef( area );
            return area.isSingle() && area.getFirstIndex() == firstIndex &&
                firstRow == area.getFirstRow() && lastRow == area.getLastRow() && firstCol == area.getFirstColumn() && lastCol == area.getLastColumn();
        }
        if(FormulaTokenKinds.isArea3d(tk)) {
            writer.readArea( area );
            return area.isSingle() && area.getFirstIndex() == firstIndex &&
                firstRow == area.getFirstRow() && lastRow == area.getLastRow() && firstCol == area.getFirstColumn() && lastCol == area.getLastColumn();
        }
        return false;
    }

    public final boolean equalsRange(Area3DPtg arg1)
    {
        // Compares the sheet span and then the inherited range equality, and ignores external and
        // sheetIndex.
        return this.getFirstIndex() == arg1.getFirstIndex() &&
            this.getLastIndex() == arg1.getLastIndex() && super.equals(arg1);
    }
    
    public Object clone(){
        // The copy keeps the sheet reference and the external flag.
        Area3DPtg copy = new Area3DPtg( firstIndex, isFirstRowRelative(), getFirstRow(), isFirstColumnRelative(), getFirstColumn(), lastIndex, isLastRowRelative(), getLastRow(), isLastColumnRelative(), getLastColumn() );
        copy.setSheetRef( external, sheetIndex );
        return copy;
    }
    
    public static void parseInto( Workbook wb, Area3DPtg area, int row, int col, String ref, boolean r1c1 )
    {
        if( ref != null ) {
            // For example, "'It''s'!A1:B2" gives the sheet text "'It''s'", which is unquoted to
            // "It's" before lookup. The remaining "A1:B2" is then parsed.
            int bangPos = ref.indexOf( '!' );
            if( bangPos > -1 ) {
                String sheet = ref.substring( 0, bangPos );
                if( sheet.length() > 1 && sheet.charAt( 0 ) == '\'' && sheet.endsWith( "'" ) )
                    sheet = sheet.substring( 1, sheet.length() - 1 ).replace( "''", "'" );
                int sheetIndex = wb.findSheetIndex( sheet );
                // If the sheet is not found, the area's sheet indexes stay as they were, but the
                // range is still parsed into it.
                if( sheetIndex > -1 )
                    area.setSingleIndex( sheetIndex );

                ref = ref.substring( bangPos + 1 );
            }
            char[] chars = ref.toCharArray();
            // Without a '!', the whole text is parsed as the range and the current sheet indexes
            // are kept. row and col are passed on as the base position for relative references.
            parseRangeRef( area, row, col, chars, 0, chars.length, r1c1 );
        }
    }

}
