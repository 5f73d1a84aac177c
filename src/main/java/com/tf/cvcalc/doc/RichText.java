package com.tf.cvcalc.doc;

/**
 * Holds a text with its fragments and layout values.
 */
public class RichText implements com.tf.cvcalc.base.format.FormatRecord,
        Cloneable, com.tf.drawing.TextHolder {
    /**
     * The MODE_ constants are not used in this file. Any meaning they have comes from callers.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;
    
    private String text;
    /** the fragments of the text */
    private com.tf.cvcalc.base.text.TextFragment[] fragments;
    
    private short kind;
    private int limit;
    private int offset;
    private boolean wrapped;
    
    /**
     * Creates a new RichText.
     */
    public RichText() {
        this.text = "";
        this.kind = 0;
        // This is the default limit. getFlags encodes it only through
        // IndexMapFilter.getIndexForSize, so any new default must be a value that method accepts.
        this.limit = 8388608;
        this.offset = 0;
        this.wrapped = true;
    }
    
    /**
     * Creates a new RichText.
     * @param text a string used as text
     * @param fragments the fragments of the text
     */
    public RichText(String text, com.tf.cvcalc.base.text.TextFragment[] fragments) {
        this();
        this.text = text;
        this.fragments = fragments;
    }
    
    /**
     * Returns the text.
     * @return the text
     */
    public final String getText() {
        return text;
    }
    
    /**
     * Sets the text.
     * @param text a new text
     */
    public final void setText(String text) {
        this.text = text;
    }
    
    /**
     * Returns the fragments of the text.
     * @return the fragments of the text
     */
    public final com.tf.cvcalc.base.text.TextFragment[] getFragments() {
        return fragments;
    }
    
    /**
     * Sets the fragments of the text.
     * @param fragments new fragments of the text
     */
    public final void setFragments(com.tf.cvcalc.base.text.TextFragment[] fragments) {
        this.fragments = fragments;
    }
    
    /**
     * Returns the 16bit flags.
     * @return the 16bit flags
     */
    public final short getFlags() {
        // Bit 0 is never set. The fields are not masked, so the limit index must fit bits 1-3 to
        // stay clear of the offset index, which starts at bit 4. Wrapped sets bit 9, which is
        // 0x200. The compound |= narrows to short, so anything above bit 15 is dropped.
        short retVal = 0;
        retVal |= com.tf.cvcalc.doc.filter.IndexMapFilter.getIndexForSize(limit) << 1;
        retVal |= com.tf.cvcalc.doc.filter.IndexMapFilter.getIndexForLimit(offset) << 4;
        if (wrapped) {
            retVal |= 0x200;
        }
        return retVal;
    }
    
    /**
     * Returns the kind.
     * @return the kind
     */
    public final short getKind() {
        return kind;
    }
    
    /**
     * Sets the kind.
     * @param kind a new kind
     */
    public final void setKind(short kind) {
        this.kind = kind;
    }
    
    /**
     * Returns the limit.
     * @return the limit
     */
    public final int getLimit() {
        return limit;
    }
    
    /**
     * Sets the limit.
     * @param limit a new limit
     */
    public final void setLimit(int limit) {
        this.limit = limit;
    }
    
    /**
     * Returns the offset.
     * @return the offset
     */
    public final int getOffset() {
        return offset;
    }
    
    /**
     * Sets the offset.
     * @param offset a new offset
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }
    
    /**
     * Returns whether the text is wrapped or not.
     * @return whether the text is wrapped or not
     */
    public final boolean isWrapped() {
        return wrapped;
    }
    
    /**
     * Sets whether the text is wrapped or not.
     * @param wrapped whether the text is wrapped or not
     */
    public final void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }
    
    /**
     * Returns a cloned copy of this RichText.
     * @return a cloned copy of this RichText
     */
    @Override
    public Object clone() {
        // super.clone already copies every field, and the setters below reassign the same values.
        // Only the text is rebuilt as a new String, so text must not be null here.
        RichText bt = null;
        try {
            bt = (RichText) super.clone();
            bt.setText(new String(this.text));
            // The fragments array is assigned by reference, so the clone and the original share
            // the same array and its fragments.
            bt.setFragments(this.fragments);
            bt.setKind(this.kind);
            bt.setLimit(this.limit);
            bt.setOffset(this.offset);
            bt.setWrapped(this.wrapped);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bt;
    }
}
