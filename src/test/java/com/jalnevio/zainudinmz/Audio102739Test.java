/*
 * Drives the Audio102739 playlist screen under Robolectric as a user would, then checks the
 * screen's views and the bound AudioService. A test launches the screen, taps rows and controls,
 * and picks menu and context-menu items. setUp seeds two tracks of LENGTH milliseconds, routes
 * every AsyncTask into the background list instead of an executor, and binds the services. run()
 * drains the main looper, started service intents and queued tasks in turn until none is left. The
 * last test swaps in ListScreen and ListManager. They read string arrays with a third, "list"
 * track whose address is a local HTTP server serving an m3u list.
 */
package com.jalnevio.zainudinmz;

import static com.jalnevio.zainudinmz.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tests on Audio102739, each run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102739Test {

	/**
	 * Length of each seeded track in milliseconds. The seek bar's maximum must equal it, and tests
	 * idle past it to reach the end of a track.
	 */
	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	private Audio102739 screen;
	private ShadowLooper main;
	// The screen's background tasks.
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = shadowOf(Looper.getMainLooper());
		tracks(app, "Audio102739", 2, LENGTH, "Calm Band ", "Stillness", "2021");
		// Queued tasks do not run until run() takes them from the front of the list, so the test
		// decides when each background step happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Kept so tests can read the player's state, position and modes directly.
		audio = bindServices(app);
	}

	/**
	 * Builds the activity through create, start and resume, keeps it in screen and runs what the
	 * launch started. The controller is returned for tests that drive later lifecycle steps.
	 */
	private ActivityController<?> launch(Class<? extends Audio102739> type) {
		ActivityController<?> controller = Robolectric.buildActivity(type).setup();
		screen = (Audio102739) controller.get();
		run();
		return controller;
	}

	/** Runs what the screen started (services, background tasks) as the phone would. */
	private void run() {
		main.idle();
		// Each pass handles the next started service intent, or the oldest queued task when no
		// intent is waiting. main.idle() after each step lets posted callbacks run, and these may
		// start more services or tasks. The loop ends only when both queues are empty at once.
		for (Intent in; (in = shadowOf(app).getNextStartedService()) != null || !background.isEmpty(); main.idle()) {
			// Service intents go first: a queued task runs only when no started intent is waiting.
			if (in == null) {
				background.remove(0).run();
			} else {
				// Delivers the intent through ScreenTestSupport.start with ListManager.class, so
				// manager intents in the expansion test see the arrays with the added list track.
				start(audio, in, ListManager.class);
			}
		}
	}

	/**
	 * Advances the main looper's clock so delayed callbacks such as progress ticks fire, then runs
	 * whatever those callbacks started.
	 */
	private void idleFor(int millis) {
		main.idleFor(Duration.ofMillis(millis));
		run();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the resource entry name the indicator's drawable was created from, such as
	 * ic_indicator_repeat_one, so tests compare readable names.
	 */
	private String indicator(int id) {
		int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		return screen.getResources().getResourceEntryName(res);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		run();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		run();
	}

	private void tapRow(int position) {
		// Passes the row's own child view and uses the position as the id too.
		screen.getListView().performItemClick(screen.getListView().getChildAt(position), position, position);
		run();
	}

	/** Long-presses a row and picks the context menu's item with this title; false when not offered. */
	private boolean contextMenu(int position, int title) {
		// run() is called only when an item was picked, so a missing item leaves the queues
		// untouched.
		if (pick(longPress(screen.getListView(), position), screen.getString(title))) {
			run();
			return true;
		}
		return false;
	}

	@Test
	public void opensWithItsTracksAndControls() {
		launch(Audio102739.class);
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Still Air", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("Playlist 102739", screen.getSupportActionBar().getTitle());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
		// Both flags are read straight from the screen's fields, so both connections must be made
		// by the end of launch's run().
		assertTrue(screen.serviceBound && screen.cacheConnected);
	}

	@Test
	public void aTappedRowPlaysAndControlsFollow() {
		launch(Audio102739.class);
		View root = screen.getWindow().getDecorView();
		tapRow(0);
		assertEquals("Still Air", text(root, R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(LENGTH, seekBar.getMax());
		// The progress task ticks while the track plays.
		idleFor(1000);
		assertEquals("0:01", text(root, R.id.time_current));
		// Uses >= because the progress read after a one-second tick may already be a little past
		// 1000.
		assertTrue(seekBar.getProgress() >= 1000);
		// A drag of the seek bar seeks.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
		run();
		assertEquals(200, audio.getPosition());
		assertEquals("0:00", text(root, R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused() && shown(R.id.play));
		// While paused the time blinks.
		boolean before = shown(R.id.time_current);
		main.idleFor(Duration.ofMillis(500));
		assertTrue(before != shown(R.id.time_current));
		click(R.id.play);
		assertTrue(audio.isPlaying() && shown(R.id.time_current));
		click(R.id.next);
		assertEquals("Calm Water", text(root, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowed() {
		launch(Audio102739.class);
		// From off, one tap on the repeat box gives repeat-one, shown by the icon and a toast.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		// Idling 100 ms past the 2000 ms track lets it end. With repeat-one the same track, Calm
		// Water, must be playing again rather than stopped.
		idleFor(LENGTH + 100);
		assertEquals("Calm Water", audio.getNowPlayingText());
		assertTrue(audio.isPlaying());

		menu(R.id.repeat_mode_all);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		// With repeat-all, next from the last row (index 1 of 2) wraps to the first track.
		click(R.id.next);
		assertEquals("Still Air", audio.getNowPlayingText());

		click(R.id.indicator_shuffle_box);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());

		menu(R.id.shuffle_mode_off);
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		// Stored: a new launch shows them.
		launch(Audio102739.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndDescription() {
		launch(Audio102739.class);
		assertTrue(contextMenu(1, R.string.audio_context_menu_track_info));
		// The progress dialog is found by type among all shown dialogs, because the info dialog is
		// now the latest one.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals("Getting track info…", shadowOf(progress).getMessage());
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		View view = shadowOf(info).getView();
		assertEquals("Calm Water", text(view, R.id.title_text));
		// The artist is the seeded prefix "Calm Band " followed by the track's number, here 2 for
		// row 1.
		assertEquals("Calm Band 2", text(view, R.id.artist_text));
		assertEquals("Stillness", text(view, R.id.album_text));
		assertEquals("2021", text(view, R.id.year_text));
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run();
		// showingTrackInfo must be cleared once the positive button closes the dialog.
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void setsSoundsAndRefusesWhatItCannot() {
		launch(Audio102739.class);
		// Mounted storage lets the notification sound be set; the next step removes it to reach
		// the refusal toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(contextMenu(0, R.string.audio_context_menu_notification_sound));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(contextMenu(1, R.string.audio_context_menu_alarm_sound));
		assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		// Without a phone the ringtone is not offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The ringtone item is offered with the default phone type and is absent once the
		// telephony shadow reports no phone, when contextMenu returns false.
		assertTrue(contextMenu(0, R.string.audio_context_menu_ringtone));
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(contextMenu(0, R.string.audio_context_menu_ringtone));
	}

	@Test
	public void sharesGoesToCurrentTrackAndStops() {
		launch(Audio102739.class);
		assertTrue(contextMenu(1, R.string.audio_context_menu_share));
		// Sharing from the context menu works before any track is playing.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Calm Water", share.getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Calm Water", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		// goto_current_track selects the row of the playing track, here row 1.
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		menu(R.id.stop);
		assertTrue(audio.isIdle() && shown(R.id.play) && !shown(R.id.pause));
	}

	@Test
	public void refreshExpandsSavesAndReloads() throws Exception {
		// The served m3u holds one entry, which expansion adds as a third row after the two asset
		// tracks.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:61,Listed Calm\nlisted.mp3\n");
		// Static so withList can read it from Resources built inside the screen and manager,
		// outside this test instance.
		listUrl = listUrl(server);
		try {
			// No saved copy yet: the load fails, so the list is expanded and saved.
			ActivityController<?> controller = launch(ListScreen.class);
			assertEquals(PlaylistStatus.SAVED, Audio102739_PlaylistManager.readStatus(app));
			assertEquals(3, screen.getListView().getCount());
			assertEquals("Listed Calm", screen.playlist.getItem(2).getTitle());

			shadowOf(screen).clickMenuItem(R.id.refresh);
			// menu is captured by ListScreen's onCreateOptionsMenu. The refresh item's action view
			// is set while the refresh is pending and cleared once run() has processed it.
			com.actionbarsherlock.view.MenuItem refresh = ((ListScreen) screen).menu.findItem(R.id.refresh);
			assertNotNull(refresh.getActionView());
			run();
			assertNull(refresh.getActionView());
			assertEquals(3, screen.getListView().getCount());

			// Back on the screen, the saved copy is loaded.
			controller.pause().stop();
			run();
			// Clearing the field proves that the playlist seen after restart was loaded again, not
			// left over.
			screen.playlist = null;
			controller.restart().start().resume();
			run();
			assertEquals("Listed Calm", screen.playlist.getItem(2).getTitle());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}

	/** Test stand-in: the arrays with a "list" track added (shipped tracks name no address). */
	static String listUrl;

	static Resources withList(Resources base) {
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				// Arrays.copyOf makes exactly three entries, padding a shorter array with null or
				// cutting a longer one.
				String[] a = Arrays.copyOf(super.getStringArray(id), 3);
				// Index 2 holds the served list address in the files array, "list" in the types
				// array and "More" in every other array, such as titles.
				a[2] = id == R.array.Audio102739_track_files ? listUrl : id == R.array.Audio102739_track_types ? "list" : "More";
				return a;
			}
		};
	}

	/**
	 * Launched in place of Audio102739 in the expansion test; menu keeps the options menu so the
	 * refresh item can be found.
	 */
	public static class ListScreen extends Audio102739 {
		com.actionbarsherlock.view.Menu menu;

		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}

		@Override
		public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
			this.menu = menu;
			return super.onCreateOptionsMenu(menu);
		}
	}

	/**
	 * Manager that reads the same list-bearing arrays, so what it expands matches the screen's
	 * three rows.
	 */
	public static class ListManager extends Audio102739_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
