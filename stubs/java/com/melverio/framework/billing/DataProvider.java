// Stand-in for the maker's framework (com.melverio.framework.billing.DataProvider): captures the
// application context the framework works with.
package com.melverio.framework.billing;

import android.content.Context;

public class DataProvider {
	private static Context sContext;

	private DataProvider() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to init, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
