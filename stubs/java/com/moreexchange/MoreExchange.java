// Stand-in for the MoreExchange cross-promotion SDK (com.moreexchange.MoreExchange): the "more
// games" catalogue is the publisher's store page, opened with an ACTION_VIEW intent; nothing is
// shown on a timer.
package com.moreexchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MoreExchange {
	private static final String PUBLISHER_PAGE = "market://search?q=pub:Melverio";

	private MoreExchange() {
	}

	public static void register(Context context) {
	}

	/** The seconds between catalogues the SDK would show by itself; none are shown here. */
	public static void setInterval(int seconds) {
	}

	/** Opens the publisher's store page; the catalogue is the same for paying players. */
	public static void showCatalog(Activity activity, boolean purchased) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PUBLISHER_PAGE)));
	}
}
