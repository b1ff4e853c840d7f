// Stand-in for the maker's framework (com.melverio.framework.DeviceHelper): the device id is the
// device's ANDROID_ID, read through the context DataProvider.init captured.
package com.melverio.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.melverio.framework.billing.DataProvider;

import java.util.UUID;

public class DeviceHelper {
	private DeviceHelper() {
	}

	/**
	 * The device's ANDROID_ID; null before DataProvider.init. A device without one (an emulator,
	 * Robolectric) gets a random id made once and kept in the app's preferences.
	 */
	public static String getDeviceId() {
		Context context = DataProvider.getContext();
		if (context == null) {
			return null;
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
			id = prefs.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				prefs.edit().putString("id", id).commit();
			}
		}
		return id;
	}
}
