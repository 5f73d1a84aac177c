package com.tf.cvcalc.doc;

/**
 * A selection held by a sheet: a list of cell ranges.
 */
public class Selection extends RangeArray
{
}
