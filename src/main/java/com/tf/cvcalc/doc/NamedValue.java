package com.tf.cvcalc.doc;

public class NamedValue implements Comparable {

	String key;
	Object value;
	
	public NamedValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	public int compareTo(Object obj) {
		NamedValue o = (NamedValue)obj;
		// Orders by value, not key, so values must be mutually Comparable; the key only serves
		// toString.
		return ((Comparable)value).compareTo(o.getValue()); 
	}
	
	public Object getValue() {
		return value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String toString() {
		return key;
	}
	
}
