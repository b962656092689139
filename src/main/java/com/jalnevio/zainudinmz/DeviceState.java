package com.jalnevio.zainudinmz;

import android.content.Context;
import android.os.Environment;

/**
 * Storage and network state of the phone, asked by the cache tasks.
 */
final class DeviceState {
	/**
	 * Application context, handed on by AudioCacheService when it is created; the cache tasks only
	 * run while that service is bound.
	 */
	static Context context;

	private DeviceState() {
	}

	/**
	 * Cached files can be read while external storage is mounted, even read-only.
	 */
	static boolean isStorageReady() {
		// Reading needs only a mount; a read-only one is enough.
		String state = Environment.getExternalStorageState();
		// Any other state, such as removed or shared, makes cached files unreadable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	static boolean isNetworkReady() { return NetworkUtils.isConnected(); }
}
