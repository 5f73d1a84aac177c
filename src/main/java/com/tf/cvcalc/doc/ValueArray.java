/*
 * Pairs an array of values with its source criteria and a completeness flag; getValues returns the
 * stored array itself.
 */
package com.tf.cvcalc.doc;

public class ValueArray {
	
	private Object[] values;
	private boolean complete;
	private final AutoFilterCriteria source;
	
	public ValueArray(AutoFilterCriteria source, Object[] values, boolean complete) {
		this.source = source;
		this.values = values;
		this.complete = complete;
	}
	
	public Object[] getValues() {
		return values;
	}

	public boolean isComplete() {
		return complete;
	}

}
