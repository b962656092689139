/*
 * Drives the Audio102872 playlist screen under Robolectric from launch through taps, control
 * clicks, menu picks and context-menu picks, and checks its views against the AudioService bound
 * in setUp. AsyncTask bodies run inline, and each helper, launch included, ends in
 * runStartedServices, which idles the main looper and then runs the services the screen started.
 * The refresh test sets the static listUrl before launching ListScreen, whose resources add a
 * track served by a local HTTP server, and reads the spinner between the menu click and the run of
 * started services.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/** Audio102872, each test run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102872Test {

	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	private Audio102872 screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Two tracks, with the artist prefix, album and year that the track-info test expects
		// back.
		tracks(app, "Audio102872", 2, LENGTH, "Hush Band ", "Hushes", "2021");
		// AsyncTask work runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		audio = bindServices(app);
	}

	private void launch(Class<? extends Audio102872> type) {
		screen = Robolectric.buildActivity(type).setup().get();
		// Running started services here means the refresh test finds the playlist already expanded
		// and saved right after launch.
		runStartedServices();
	}

	/** Runs the services that the screen started, as the phone would. */
	private void runStartedServices() {
		idle();
		// ListManager is the manager subclass whose resources include the list track.
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String indicator(int id) {
		int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		return screen.getResources().getResourceEntryName(res);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		runStartedServices();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		runStartedServices();
	}

	private void tapRow(int position) {
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		runStartedServices();
	}

	/** Long-presses a row and picks the context menu's item that has this title. */
	private void contextMenu(int position, int title) {
		if (!pick(longPress(screen.getListView(), position), screen.getString(title))) {
			throw new AssertionError("no context menu item " + screen.getString(title));
		}
		runStartedServices();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	private static boolean spinning(View view) {
		// True when any view in the tree is an indeterminate ProgressBar that isShown, which needs
		// the bar and all its ancestors visible; this detects the refresh spinner.
		return any(view, v -> v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate() && v.isShown());
	}

	@Test
	public void opensWithItsTracksUnderTheActionBarAndTheControls() {
		launch(Audio102872.class);
		assertEquals(2, screen.getListView().getCount());
		assertEquals("Dusk Hush", ((TextView) screen.getListView().getChildAt(1)).getText().toString());
		assertEquals("Playlist 102872", screen.getSupportActionBar().getTitle());
		assertTrue(shown(R.id.play) && shown(R.id.prev) && shown(R.id.next) && !shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollowTheService() {
		launch(Audio102872.class);
		// Row 0 is Dawn Hush.
		tapRow(0);
		assertTrue(audio.isPlaying() && playing().equals("Dawn Hush"));
		assertEquals("Dawn Hush", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(LENGTH, seekBar.getMax());
		assertEquals("0:02", text(R.id.time_total));

		// The user drags the seek bar: the service seeks and the time follows.
		seekBar.setProgress(1000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
		idle();
		assertEquals(1000, audio.getPosition());
		assertEquals("0:01", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused() && shown(R.id.play));
		click(R.id.play);
		assertTrue(audio.isPlaying() && shown(R.id.pause));
		// next moves to Dusk Hush, and prev goes back to Dawn Hush, still playing.
		click(R.id.next);
		assertEquals("Dusk Hush", text(R.id.track_title));
		click(R.id.prev);
		assertTrue(audio.isPlaying() && playing().equals("Dawn Hush"));
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowedByTheService() {
		launch(Audio102872.class);
		// One click moves repeat from off to repeat-one and announces it in a toast.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tapRow(0);
		// The track ends and is played again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
		// The track end at 2000 ms, passed at 2100 ms, is handled once started services run;
		// repeat-one replays Dawn Hush.
		runStartedServices();
		assertEquals("Dawn Hush", playing());
		assertTrue(audio.isPlaying());

		menu(R.id.repeat_mode_all);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		// Row 1 is the last of two, so under repeat-all next wraps to Dawn Hush.
		tapRow(1);
		click(R.id.next);
		assertEquals("Dawn Hush", playing());

		menu(R.id.shuffle_mode_on);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		// The shuffle box undoes the menu's shuffle, and the service must return to sequential
		// order.
		click(R.id.indicator_shuffle_box);
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());
		// The modes are stored: a new launch shows them.
		launch(Audio102872.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTrackTags() {
		launch(Audio102872.class);
		contextMenu(1, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		View view = shadowOf((AlertDialog) info).getView();
		assertEquals("Dusk Hush", text(view, R.id.title_text));
		assertEquals("Hush Band 2", text(view, R.id.artist_text));
		assertEquals("Hushes", text(view, R.id.album_text));
		assertEquals("2021", text(view, R.id.year_text));
	}

	@Test
	public void setsASoundAndRefusesWithoutExternalStorage() {
		launch(Audio102872.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, row 1's track becomes the notification sound.
		contextMenu(1, R.string.audio_context_menu_notification_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the ringtone is refused with a toast and stays unset.
		contextMenu(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStopsFromTheMenu() {
		launch(Audio102872.class);
		contextMenu(0, R.string.audio_context_menu_share);
		// Sharing works with nothing playing and names the long-pressed row's track.
		assertEquals("Listening to Dawn Hush", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Dusk Hush", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		// After row 1 was tapped, going to the current track selects position 1.
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		menu(R.id.stop);
		assertTrue(audio.isIdle() && shown(R.id.play) && !shown(R.id.pause));
	}

	@Test
	public void refreshExpandsTheListTrackAndSavesIt() throws Exception {
		// A one-entry extended M3U whose entry is 61 seconds long and titled Listed Hush.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:61,Listed Hush\nlisted.mp3\n");
		// Set before launch, since ListScreen and ListManager read it when building their
		// resources.
		listUrl = listUrl(server);
		try {
			// No saved copy yet: the manager's load fails and the screen has the list expanded.
			launch(ListScreen.class);
			// readStatus must report SAVED once launch has run the started services.
			assertEquals(PlaylistStatus.SAVED, Audio102872_PlaylistManager.readStatus(app));
			// Two shipped tracks plus the list track's single entry: three rows, Listed Hush at
			// index 2.
			assertEquals(3, screen.getListView().getCount());
			assertEquals("Listed Hush", screen.playlist.getItem(2).getTitle());

			// The action bar's refresh item turns into a spinner until the new list arrives.
			assertFalse(spinning(screen.getWindow().getDecorView()));
			shadowOf(screen).clickMenuItem(R.id.refresh);
			// No started services have run yet, so the spinner must be showing; runStartedServices
			// lets the refresh finish and the spinner go.
			assertTrue(spinning(screen.getWindow().getDecorView()));
			runStartedServices();
			assertFalse(spinning(screen.getWindow().getDecorView()));
			// The same served list gives the same three rows.
			assertEquals(3, screen.getListView().getCount());
		} finally {
			server.stop(0);
		}
	}

	/** The shipped arrays with one "list" track added, since shipped tracks name no address. */
	static String listUrl;

	/**
	 * Adds the list track at listUrl to this screen's arrays; ListScreen and ListManager both go
	 * through here, so the screen and its playlist manager see the same tracks.
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102872_track_files, R.array.Audio102872_track_types, listUrl, "More", false);
	}

	public static class ListScreen extends Audio102872 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	public static class ListManager extends Audio102872_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
