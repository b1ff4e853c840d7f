/*
 * Fills two static fields from the context. The package name is always set. The version name comes
 * from the package manager; if the package lookup fails, it keeps its previous value and the
 * exception is only printed.
 */
package com.melverio.fortconquer.kits;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application's package name and version, read once at start.
 */
public final class AppInfoHelper {

	private static String sPackageName;
	private static String sVersionName;

	private AppInfoHelper() {
	}

	/**
	 * Safe to call before the activity's super.onCreate: it only reads the package manager.
	 */
	public static void init(Context context) {
		sPackageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(sPackageName, 0);
			sVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
