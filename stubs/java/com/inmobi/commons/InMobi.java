// Stand-in for the InMobi SDK (com.inmobi.commons.InMobi): initialisation and log level; nothing
// to set up here.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public enum LOG_LEVEL {
		DEBUG
	}

	private InMobi() {
	}

	public static void initialize(Activity activity, String appId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
