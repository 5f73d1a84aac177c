package com.tf.cvcalc.doc;

import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.ResourceManager;

/**
 * The class holds the resource strings associated with these Calc views.
 * The resource bundle is shared between all of the Calc views classes.
 */ 
public class CVResourceHolder {
	
	/** The resources */
	private static ResourceManager resources;

	static{
		// resources are initialized when the class is loaded
		initResources(CVResourceHolder.class.getClassLoader());		
	}

	/**
	 * Retrieves resource string identified by the given key
	 *   @param key key to resource string
	 *   @return resource string identified by the given key
	 */
	public static String getString(String key){
		// The bundle is resolved once in the static initializer, so the locale in effect when the
		// class was first loaded is the one used.
		return resources.getString(key);
	}

	/**
	 * Initializes resources
	 */
	private static void initResources(ClassLoader cl){
		resources = ResourceManager.getInstance("com.tf.cvcalc.doc.resources.CVResource", LocaleManager
				.getLocale(), cl);
	}
	
}
