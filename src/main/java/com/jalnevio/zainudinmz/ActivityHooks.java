package com.jalnevio.zainudinmz;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in: the lifecycle hooks that every screen calls belong to an outside service that is not
 * part of this project (onCreate is handed the screen's content layout, as a banner would be).
 * They do nothing here, so the screens run without it.
 */
final class ActivityHooks {

	/**
	 * Every hook has an empty body. Calling one changes nothing, and none of the arguments are
	 * read.
	 */
	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
