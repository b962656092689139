/*
 * Reports whether the device has a connected network, either overall or of the Wi-Fi or mobile
 * type; each call asks the connectivity service anew through DeviceState.context.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the phone's connectivity service.
 */
final class NetworkUtils {

	private NetworkUtils() {
	}

	private static ConnectivityManager manager() {
		return (ConnectivityManager)DeviceState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static boolean isConnected(NetworkInfo info) {
		// No NetworkInfo, as when no network is active or the device lacks that type, counts as
		// not connected.
		return info != null && info.isConnected();
	}

	static boolean isConnected() {
		return isConnected(manager().getActiveNetworkInfo());
	}

	static boolean isDownloadAllowed() { return isConnected(); }

	static boolean isWifiAvailable() {
		return isConnected(manager().getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	static boolean isMobileAvailable() {
		return isConnected(manager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	}
}
