/*
 * Holds the value reader. clone asks createInstance for an empty object of the right type and
 * hands it the same reader, so a subclass only overrides createInstance for clone to keep its
 * type.
 */
package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.base.util.ValueProvider;

/**
 * Base of the chart objects: holds the reader the chart takes its data values from.
 */
public class ChartObject implements Cloneable {

    /** the source of the chart's data values */
    private ValueProvider valueReader;

    public ChartObject() {
    }

    public void setValueReader(ValueProvider valueReader) {
        this.valueReader = valueReader;
    }

    /**
     * Creates the empty chart object that clone fills in; subclasses return their own type.
     */
    protected ChartObject createInstance() {
        return new ChartObject();
    }

    /**
     * A chart object of the same type from createInstance, sharing this one's value reader.
     */
    public Object clone() {
        ChartObject copy = createInstance();
        // The reader reference is shared, so the original and the copy read from the same source.
        copy.valueReader = valueReader;
        return copy;
    }
}
