/*
 * Drives the Audio102870 playlist screen under Robolectric through launch, row taps, control
 * clicks, menu picks and context-menu picks, then checks its views against the AudioService bound
 * in setUp. Each user action goes through a helper that ends in runStarted, which idles the main
 * looper and then runs the services the screen started, so assertions see the settled state.
 * AsyncTask bodies run inline. The playlist test sets the static listUrl before launching
 * ListScreen, whose resources add one track pointing at a local HTTP server that serves an M3U
 * list.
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
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Audio102870, each test run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102870Test {

	/**
	 * Track length in milliseconds for the generated tracks; the seek bar's maximum and the "0:02"
	 * total time both follow from it, 2000 ms shown as whole seconds.
	 */
	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	private Audio102870 screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Two tracks of LENGTH ms for this screen; the track-info test later expects the second to
		// carry artist "Lake Trio 2" and year "2019".
		tracks(app, "Audio102870", 2, LENGTH, "Lake Trio ", null, "2019");
		// AsyncTask work runs at once on the calling thread, so nothing extra is needed to drain
		// it before assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The service whose state (playing, position, modes, current item) the tests compare the
		// screen against.
		audio = bindServices(app);
	}

	private void launch(Class<? extends Audio102870> type) {
		// setup() takes the activity through create, start, resume and visible; runStarted then
		// lets whatever those steps started settle.
		screen = Robolectric.buildActivity(type).setup().get();
		runStarted();
	}

	/** Runs what the screen started, as the phone would. */
	private void runStarted() {
		idle();
		// ListManager is handed over, the manager subclass whose resources include the list track.
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
	}

	private static String text(View root, int id) {
		// Used for the screen's window and for views inside dialogs; the cast means the id must
		// name a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private boolean shown(int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String indicator(int id) {
		// Maps the drawable back to the resource id it was created from and then to its entry
		// name, so tests compare names such as ic_indicator_repeat_one.
		int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		return screen.getResources().getResourceEntryName(res);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		runStarted();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		runStarted();
	}

	/** The options menu as the action bar builds it. */
	private Menu optionsMenu() {
		// The PopupMenu only supplies an empty Menu; the screen's own create and prepare callbacks
		// fill it, so checked states read as the screen set them.
		Menu menu = new PopupMenu(screen, screen.getListView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void tapRow(int position) {
		ListView list = screen.getListView();
		// Passes the row's view, position and id as a real tap would, so the list's item click
		// listener gets the same arguments.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		runStarted();
	}

	private void contextMenu(int position, int title) {
		// pick returns false when no item has the title, which fails the test with that title in
		// the message.
		if (!pick(longPress(screen.getListView(), position), screen.getString(title))) {
			throw new AssertionError("no context menu item " + screen.getString(title));
		}
		runStarted();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	@Test
	public void opensWithItsTracksUnderTheActionBarAndTheControls() {
		launch(Audio102870.class);
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Still Lake", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Still Field", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("Playlist 102870", screen.getSupportActionBar().getTitle());
		assertTrue(screen.serviceBound && screen.cacheBound);
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollowTheService() {
		launch(Audio102870.class);
		tapRow(1);
		assertTrue(audio.isPlaying());
		assertEquals("Still Field", playing());
		assertEquals("Still Field", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled() && seekBar.getMax() == LENGTH);
		assertEquals("0:02", text(R.id.time_total));
		// Advancing the main looper's clock 1000 ms while playing must move the seek bar at least
		// that far and show 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(seekBar.getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));

		// A drag seeks.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
		idle();
		assertEquals(300, audio.getPosition());
		// 300 ms is under one second, so the current time still reads 0:00.
		assertEquals("0:00", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		// Paused, the time blinks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Visibility is sampled 500 ms apart; while paused it must differ between the two samples.
		boolean before = shown(R.id.time_current);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(before != shown(R.id.time_current));

		click(R.id.play);
		assertTrue(audio.isPlaying() && shown(R.id.time_current));
		click(R.id.prev);
		assertEquals("Still Lake", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Still Field", playing());
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowedByTheService() {
		launch(Audio102870.class);
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tapRow(0);
		// 2100 ms passes the 2000 ms end of the track; runStarted lets the service handle the end,
		// and repeat-one keeps the same track playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
		runStarted();
		assertEquals("Still Lake", playing());
		assertTrue(audio.isPlaying());

		menu(R.id.repeat_mode_all);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		// Row 1 is the last of two tracks, so with repeat-all next wraps to the first.
		tapRow(1);
		click(R.id.next);
		assertEquals("Still Lake", playing());

		menu(R.id.shuffle_mode_on);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		// The shuffle box turns the shuffle set from the menu back off.
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		// Relaunching must read the stored modes back: repeat-all, shuffle off, and repeat-all
		// checked in the options menu.
		launch(Audio102870.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void trackInfoShowsTheAssetsTags() {
		launch(Audio102870.class);
		contextMenu(1, R.string.audio_context_menu_track_info);
		// The progress dialog is expected second among the shown dialogs, with the info dialog
		// shown after it.
		assertEquals("Getting track info…", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(1)).getMessage());
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing() && screen.showingTrackInfo);
		View view = shadowOf(info).getView();
		assertEquals("Still Field", text(view, R.id.title_text));
		assertEquals("Lake Trio 2", text(view, R.id.artist_text));
		assertEquals("2019", text(view, R.id.year_text));
		// Dismissing through the positive button must clear the screen's showingTrackInfo flag.
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void setsARingtoneAndRefusesWhatItCannot() {
		launch(Audio102870.class);
		// With storage mounted the notification sound is set; the removed case below must refuse
		// and leave the ringtone unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(0, R.string.audio_context_menu_notification_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStopsFromTheMenu() {
		launch(Audio102870.class);
		contextMenu(0, R.string.audio_context_menu_share);
		// Sharing a row names that row's track even with nothing playing.
		assertEquals("Listening to Still Lake", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Still Field", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		// After row 1 was tapped, going to the current track selects position 1.
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		menu(R.id.stop);
		assertTrue(audio.isIdle());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
	}

	@Test
	public void anExpandablePlaylistIsExpandedSavedAndRefreshed() throws Exception {
		// A one-entry extended M3U: 61 seconds long, titled Far Hill, at a relative path.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:61,Far Hill\nhill.mp3\n");
		try {
			// Set before launch, since ListScreen and ListManager read it whenever they build
			// their resources.
			listUrl = listUrl(server);
			// Nothing saved yet: expanded, then saved.
			launch(ListScreen.class);
			// Two shipped tracks plus the list track expanded into its one entry give three rows,
			// the entry at index 2.
			assertEquals(3, screen.getListView().getCount());
			assertEquals("Far Hill", screen.playlist.getItem(2).getTitle());
			assertEquals(PlaylistStatus.SAVED, Audio102870_PlaylistManager.getStatus(app));

			Menu menu = optionsMenu();
			// clickMenuItem is called directly, not through menu(), so the pending state can be
			// checked before runStarted.
			shadowOf(screen).clickMenuItem(R.id.refresh);
			// The refresh item of the menu built above is expected to carry an action view while
			// the refresh is pending and to lose it once runStarted has let it finish.
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			runStarted();
			assertNull(menu.findItem(R.id.refresh).getActionView());
		} finally {
			server.stop(0);
		}
		// With the server gone, a new start loads the saved playlist.
		launch(ListScreen.class);
		assertEquals("Far Hill", ((TextView) screen.getListView().getChildAt(2)).getText().toString());
	}

	/** The shipped arrays with a "list" track added (no shipped track names an address). */
	static String listUrl;

	/**
	 * Adds the list track at listUrl to this screen's arrays; ListScreen and ListManager both go
	 * through here, so the screen and its playlist manager see the same tracks.
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102870_track_files, R.array.Audio102870_track_types, listUrl, "More", false);
	}

	public static class ListScreen extends Audio102870 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	public static class ListManager extends Audio102870_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
