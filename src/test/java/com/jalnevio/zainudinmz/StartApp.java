/*
 * Launches one of the app's screens on the Robolectric host and prints what it shows, with the
 * real AudioCacheService and AudioService registered for its binds. The screen class comes from
 * the start.activity system property (default Audio102871), and it must be a SherlockListActivity,
 * since its action bar and list view are read. After the main looper settles, the decor view is
 * measured and laid out at the configured 360x640 dp mdpi display. Its title, list rows, playback
 * buttons, indicators, seek bar and now-playing text are then printed. Finally the decor is drawn
 * into a bitmap and written as a PNG under target/.
 */
package com.jalnevio.zainudinmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches a launcher entry (Audio102871, or the one -Dstart.activity names) on the
 * Robolectric host, prints what its screen shows and writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's services, handed to the screen when it binds them.
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		Intent cacheIntent = new Intent(app, AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent, cacheIntent.getComponent(), cache.onBind(cacheIntent));
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));

		String name = System.getProperty("start.activity", "Audio102871");
		// A name with no class in this package fails with ClassNotFoundException, and a class that
		// is not an Activity fails in asSubclass with ClassCastException.
		Class<? extends Activity> screen = Class.forName("com.jalnevio.zainudinmz." + name).asSubclass(Activity.class);
		// setup runs the lifecycle through to a visible activity. Idling the main looper
		// afterwards runs whatever the screen posted while starting.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// With the mdpi qualifier, one dp is one pixel, so the display is 360 by 640 pixels.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at exactly the display size gives every view its bounds before
		// the list's child rows are read and before the decor is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);

		System.out.println("Screen: " + name + " (" + activity.getTitle() + ")");
		System.out.println("Action bar title: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
		ListView list = ((SherlockListActivity) activity).getListView();
		System.out.println("List rows (" + list.getCount() + "):");
		// Only rows that currently exist as child views are printed, while getCount counts every
		// adapter item, so a long list prints fewer rows than its count.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}
		System.out.println("Play: " + shown(activity, R.id.play) + ", Pause: " + shown(activity, R.id.pause)
				+ ", Prev: " + shown(activity, R.id.prev) + ", Next: " + shown(activity, R.id.next));
		System.out.println("Shuffle indicator: " + indicator(activity, R.id.indicator_shuffle)
				+ ", Repeat indicator: " + indicator(activity, R.id.indicator_repeat));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		System.out.println("Seek bar: " + (seekBar.isEnabled() ? "enabled" : "disabled") + " " + seekBar.getProgress() + "/" + seekBar.getMax()
				+ ", times: " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
		System.out.println("Now playing: \"" + text(activity, R.id.track_title) + "\"");

		// Under the NATIVE graphics mode, draw renders real pixels into this ARGB_8888 bitmap,
		// which is then compressed losslessly as PNG.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		// target/ is resolved against the working directory and created if it is missing. mkdirs
		// returns false when it already exists, which is ignored.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * A TextView gives its text. A view group joins its children's texts with " | ", adding the
	 * separator only between two non-empty parts, and any other view gives "". For example,
	 * children "Track one", "" and "3:00" give "Track one | 3:00".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = texts(((ViewGroup) view).getChildAt(i));
			s.append(s.length() > 0 && t.length() > 0 ? " | " : "").append(t);
		}
		return s.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts as visible, so both INVISIBLE and GONE print as hidden.
	 */
	private static String shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden";
	}

	/**
	 * Names the resource the indicator's drawable was created from. A resource id of 0 means the
	 * shadow recorded none, and it prints as "?".
	 */
	private static String indicator(Activity activity, int id) {
		int res = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
		return res == 0 ? "?" : activity.getResources().getResourceEntryName(res);
	}
}
