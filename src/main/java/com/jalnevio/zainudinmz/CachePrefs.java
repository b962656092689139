/*
 * Reads the cache settings fresh on each call and checks that external storage is mounted for
 * writing. All three settings fall back to true when none has been stored.
 */
package com.jalnevio.zainudinmz;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Cache settings, kept in the app's default preferences, and whether the cache folder can be
 * written.
 */
final class CachePrefs {

	private CachePrefs() {
	}

	private static SharedPreferences prefs() {
		// DeviceState.context must already be set before any call, since the preferences are
		// looked up through it.
		return PreferenceManager.getDefaultSharedPreferences(DeviceState.context);
	}

	static boolean isStorageWritable() {
		// Only MEDIA_MOUNTED counts here, while DeviceState.isStorageReady also accepts a
		// read-only mount.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean isAutoClear() {
		return prefs().getBoolean("cache_auto_clear", true);
	}

	static boolean isAutoQueue() {
		return prefs().getBoolean("cache_auto_queue", true);
	}

	static boolean isWifiOnly() {
		return prefs().getBoolean("cache_wifi_only", true);
	}

	static boolean isQueueEnabled() { return isAutoQueue(); }
}
