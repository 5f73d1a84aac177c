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
		// Orders by value, not key, with the application comparator; the key only serves toString.
		return AppEnvironment.getComparator().compare(value, o.getValue());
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
