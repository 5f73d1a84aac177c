/*
 * Holds the three sections of a page header or footer as arrays of field values, plus the workbook
 * used to turn them into text. clone gives a copy with its own section arrays and cloned field
 * values, but the same workbook reference. toString resolves each section's fields through
 * FieldValue.resolveText and joins the non-empty sections for display. A null section means the
 * section is absent; when all three are null, the display text comes from a resource string
 * instead.
 */
package com.tf.cvcalc.doc;

/**
 * The left, center and right sections of a header or footer.
 */
public class HeaderFooter implements Cloneable {
        
    protected FieldValue[] leftSection;
    protected FieldValue[] centerSection;
    protected FieldValue[] rightSection;
    /**
     * The workbook used to resolve field text.
     */
    protected Workbook book;
    
    public HeaderFooter (Workbook book) {
        this.book = book;
    }
    
    public HeaderFooter (FieldValue[] leftSection, FieldValue[] centerSection, FieldValue[] rightSection, Workbook book) {
        this.leftSection = leftSection;
        this.centerSection = centerSection;
        this.rightSection = rightSection;
        this.book = book;
    }
    
    public FieldValue[] getLeft() {
        return leftSection;
    }
    
    public void setLeft(FieldValue[] left) {
        leftSection = left;
    }
    
    public FieldValue[] getCenter() {
        return centerSection;
    }
    
    public void setCenter(FieldValue[] center) {
        centerSection = center;
    }

    public FieldValue[] getRight() {
        return rightSection;
    }
    
    public void setRight(FieldValue[] right) {
        rightSection = right;
    }
        
    public Object clone() {
        
        HeaderFooter copy = null;

        try {
            // super.clone copies the fields shallowly, so the section arrays below are rebuilt and
            // each field value is cloned. Without this, edits to one object's field values would
            // show in the other. A null section stays null in the copy.
            copy = (HeaderFooter) super.clone();
            
            FieldValue[] tmpFieldValue = null;
            
            if (leftSection != null) {
                tmpFieldValue = new FieldValue[leftSection.length];
                for (int i = 0; i < tmpFieldValue.length; i++) {
                    tmpFieldValue[i] = (FieldValue) leftSection[i].clone();
                }
            }

            FieldValue[] centerArray = null;
            if (centerSection != null) {
                centerArray = new FieldValue[centerSection.length];
                for (int i = 0; i < centerSection.length; i++) {
                    centerArray[i] = (FieldValue) centerSection[i].clone();
                }
            }

            FieldValue[] rightArray = null;
            if (rightSection != null) {
                rightArray = new FieldValue[rightSection.length];
                for (int i = 0; i < rightSection.length; i++) {
                    rightArray[i] = (FieldValue) rightSection[i].clone();
                }
            }

            copy.setLeft(tmpFieldValue);
            copy.setCenter(centerArray);
            copy.setRight(rightArray);
            
        } catch (CloneNotSupportedException e) {
            if (com.tf.common.debug.Debug.DEBUG)
                System.out.println("[CVPrintInfo.HeaderFooter] Clone Failed"); //$NON-NLS-1$
        }
        
        return copy;
    }

    public String toString() {
        // Sections that are present but resolve to empty text give an empty string, not the none
        // text.
        if ((leftSection == null) && (centerSection == null) && (rightSection == null)) {
            return CVResourceHolder.getString("ID_HEADER_FOOTER_NONE");
        }

        String leftStr = ""; //$NON-NLS-1$
        String centerStr = ""; //$NON-NLS-1$
        String rightStr = ""; //$NON-NLS-1$

        if (leftSection != null) {
            for (int i = 0; i < leftSection.length; i++) {
                leftStr +=  FieldValue.resolveText(book, leftSection[i], false);
            }
        }

        if (centerSection != null) {
            for (int i = 0; i < centerSection.length; i++) {
                centerStr += FieldValue.resolveText(book, centerSection[i], false);
            }
        }

        if (rightSection != null) {
            for (int i = 0; i < rightSection.length; i++) {
                rightStr += FieldValue.resolveText(book, rightSection[i], false);
            }
        }
        
        String commaStr1 = ""; //$NON-NLS-1$
        String commaStr2 = ""; //$NON-NLS-1$
        
        // A separator follows the left text only when something non-empty comes after it. The
        // second separator is added only when both center and right are non-empty: left A, center
        // empty, right C gives A, C.
        if (!leftStr.equals("") && (!centerStr.equals("") || !rightStr.equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
            commaStr1 =  ", "; //$NON-NLS-1$
        }
        
        if (!centerStr.equals("") && !rightStr.equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
            commaStr2 =  ", "; //$NON-NLS-1$
        }
        
        return leftStr + commaStr1 + centerStr + commaStr2 + rightStr;
    }
}
