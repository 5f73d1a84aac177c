/*
 * Holds three boolean view switches of a sheet, all false on a new instance. They are read through
 * getters, and the headers and focus switches are changed through their setters.
 */
package com.tf.cvcalc.doc;

/**
 * View switches of a sheet that also steer outline direction: with headers visible the summary
 * row is the one below a group, when focused the neighbour before is taken, and right-to-left
 * takes the column after.
 */
public class ViewSettings {

    private boolean headersVisible;
    private boolean focused;
    private boolean rightToLeft;

    public boolean isHeadersVisible() {
        return headersVisible;
    }

    public void setHeadersVisible(boolean headersVisible) {
        this.headersVisible = headersVisible;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }
}
