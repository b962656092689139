package com.jalnevio.zainudinmz;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * About screen: lists the app's playlist screens, each opening its screen, and links to the
 * libraries the app is built on and their licence, each opening in the browser.
 */
public class About51731 extends SherlockActivity {

	// Screen label -> activity class name of the launcher entries in this package.
	private final Map<String, String> screens = new HashMap<String, String>();

	/**
	 * The list is rebuilt on every create, so screens only ever holds entries from the current
	 * launcher query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_link_licence).setOnClickListener(new AboutLinkClickListener(this, getString(R.string.about_url_licence)));
		findViewById(R.id.about_link_abs).setOnClickListener(new AboutLinkClickListener2(this, getString(R.string.about_url_abs)));
		findViewById(R.id.about_link_picasso).setOnClickListener(new AboutLinkClickListener3(this, getString(R.string.about_url_picasso)));
		findViewById(R.id.about_link_support).setOnClickListener(new LinkClickListener(this, getString(R.string.about_url_support)));
		LinearLayout list = (LinearLayout) findViewById(R.id.about_screens);
		PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName());
		// Only this package's MAIN/LAUNCHER activities are listed. Two entries with the same label
		// share one map key, so both rows open the activity put last.
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			String label = info.loadLabel(pm).toString();
			screens.put(label, info.activityInfo.name);
			TextView item = new TextView(this);
			item.setText(label);
			item.setTextSize(18);
			item.setPadding(0, 12, 0, 12);
			// The row carries its label, not the class name. A click looks the class up in screens
			// at that moment.
			item.setOnClickListener(new ItemClickListener(this, label));
			list.addView(item);
		}
	}

	/**
	 * startActivity throws ActivityNotFoundException when no installed app can view the URL.
	 */
	void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	void openLink(String url) { openUrl(url); }

	/**
	 * Opens the playlist screen whose label the clicked item shows.
	 */
	void handleItemClick(String label) {
		// The label always comes from a row built in onCreate, so the lookup finds the class
		// recorded for it.
		startActivity(new Intent(Intent.ACTION_MAIN).setClassName(this, screens.get(label)));
	}
}
