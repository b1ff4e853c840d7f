// Stand-in for the MoreExchange SDK (com.moreexchange.util.RateUtil): rating opens the app's own
// store page with an ACTION_VIEW intent.
package com.moreexchange.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateUtil {
	private RateUtil() {
	}

	public static void Rate(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
