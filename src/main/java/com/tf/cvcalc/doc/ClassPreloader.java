package com.tf.cvcalc.doc;

class ClassPreloader extends Thread {

	public void run() {
		try {
			if (DocClasses.cachedClass == null) {
				DocClasses.cachedClass = DocClasses.classObj("com.tf.drawing.fd");
			}
			// Class.forName loads and initializes the class. A failure is only printed.
			Class.forName(DocClasses.cachedClass.getName());
		} catch (ClassNotFoundException classnotfoundexception) {
			classnotfoundexception.printStackTrace();
		}
	}
}
