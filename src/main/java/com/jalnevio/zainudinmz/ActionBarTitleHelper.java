package com.jalnevio.zainudinmz;

import android.app.Activity;

/**
 * Gives the action bar title of a screen's view: the screen's own label.
 */
final class ActionBarTitleHelper {

	/**
	 * The view argument is not read. Every view gets the activity's own title.
	 */
	CharSequence getTitle(Activity activity, String view) {
		return activity.getTitle();
	}
}
