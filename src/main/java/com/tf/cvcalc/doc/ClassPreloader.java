/*
 * On its own thread, loads and caches the drawing class on Sheet, then initializes it by name.
 */
package com.tf.cvcalc.doc;

class ClassPreloader extends Thread {

	public void run() {
		try {
			if (Sheet.cachedClass == null) {
				Sheet.cachedClass = Sheet.loadClassByName("com.tf.drawing.fd");
			}
			Class.forName(Sheet.cachedClass.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
