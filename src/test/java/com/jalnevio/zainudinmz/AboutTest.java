/*
 * Launches the About screen under Robolectric and checks where each tap leads. The one test first
 * clicks four link views. Each click must start a view intent whose data is the URI parsed from
 * the matching string resource. It then clicks every child of the screens container. Each click
 * must start an activity whose manifest label equals the item's text.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The About screen's links open their pages in the browser and its items open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void linksAndItemsOpenWhatTheyName() throws Exception {
		About51731 about = Robolectric.buildActivity(About51731.class).setup().get();
		ShadowActivity shadow = shadowOf(about);

		// The two arrays are parallel: links[i] must open urls[i], so a new link needs its string
		// at the same index.
		int[] links = { R.id.about_link_abs, R.id.about_link_picasso, R.id.about_link_support, R.id.about_link_licence };
		int[] urls = { R.string.about_url_abs, R.string.about_url_picasso, R.string.about_url_support, R.string.about_url_licence };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent browser = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse(about.getString(urls[i])), browser.getData());
		}

		// Each item shows a playlist screen's label and opens that screen.
		ViewGroup screens = (ViewGroup) about.findViewById(R.id.about_screens);
		// Guards the loop below, which would pass without checking anything on an empty container.
		assertTrue(screens.getChildCount() > 0);
		PackageManager pm = about.getPackageManager();
		for (int i = 0; i < screens.getChildCount(); i++) {
			TextView item = (TextView) screens.getChildAt(i);
			item.performClick();
			ComponentName opened = shadow.getNextStartedActivity().getComponent();
			// Compares the item's text with the label the package manager loads for the started
			// component, so a wrong text or a wrong target fails here.
			assertEquals(item.getText().toString(), pm.getActivityInfo(opened, 0).loadLabel(pm).toString());
		}
	}
}
