// Replacement for an outside library (com.tf.ole): a small working stand-in written from the callers in this tree.
package com.tf.ole.property;

import java.util.Date;

/**
 * The summary property set: application name and last-save time.
 */
public class SummaryInformation {
	private String applicationName;
	private Date lastSaveTime;

	public SummaryInformation() {
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String name) {
		applicationName = name;
	}

	public Date getLastSaveTime() {
		return lastSaveTime;
	}

	public void setLastSaveTime(Date time) {
		lastSaveTime = time;
	}
}
