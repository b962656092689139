package com.jalnevio.zainudinmz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared look: the theme colour of the action bar and status bar, the action bar's
 * title, the app's title, and the items of default_options_menu.
 */
final class ThemeSetup {

	/**
	 * Always holo_blue_dark, whatever the context; the context only reaches the resources.
	 */
	static int getThemeColor(Context context) {
		return context.getResources().getColor(android.R.color.holo_blue_dark);
	}

	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, CharSequence title) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setTitle(title);
	}

	/**
	 * Needs API 21 or later, where Window.setStatusBarColor was added.
	 */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeColor) {
		applyActionBarTheme(actionBar, themeColor);
		activity.getWindow().setStatusBarColor(themeColor);
	}

	static void applyActionBarTheme(ActionBar actionBar, int themeColor) {
		actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
	}

	static String getAppTitle(Activity activity, int themeColor) {
		return activity.getString(R.string.app_name);
	}

	/**
	 * True only for the about item, after opening About51731; false leaves the item to the caller.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.startActivity(new Intent(activity, About51731.class));
			return true;
		}
		return false;
	}
}
