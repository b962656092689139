/*
 * Drives the Audio102871 playlist screen and its About item under Robolectric, checking views
 * against the AudioService bound in setUp. AsyncTask bodies are held in the background list
 * instead of running inline, and each action helper ends in runStartedServices, which drains that
 * list one task at a time and then runs the services the screen started. launch only idles, so a
 * test can look at the screen between a click or launch and the work it started, as the refresh
 * test does with the spinner. The playlist test sets the static listUrl before launching
 * ListScreen, whose resources add a track served by a local HTTP server.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Audio102871, and its About item, each test run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102871Test {

	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	/**
	 * AsyncTask bodies in the order the executor received them; only runStartedServices empties
	 * it.
	 */
	private final List<Runnable> background = new ArrayList<>();
	private Audio102871 screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Three tracks for this screen, with the artist prefix, album and year that the track-info
		// test expects back.
		tracks(app, "Audio102871", 3, LENGTH, "Quiet Band ", "Silences", "2020");
		// Background tasks run when the test lets them, after the screen's own steps.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		audio = bindServices(app);
	}

	private void launch(Class<? extends Audio102871> type) {
		screen = Robolectric.buildActivity(type).setup().get();
		// Only idles: queued background tasks and started services wait until a helper or the test
		// calls runStartedServices.
		idle();
	}

	/** Runs the background tasks and the services that the screen started, as the phone would. */
	private void runStartedServices() {
		idle();
		// Takes from the front so tasks run in the order queued; idling after each lets its posted
		// results land, and tasks queued meanwhile run in the same loop until none are left.
		while (!background.isEmpty()) {
			background.remove(0).run();
			idle();
		}
		// Services run only after the task queue is empty; ListManager is the manager subclass
		// whose resources include the list track.
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
		idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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

	/** Long-presses a row: the context menu, and the titles of its items. */
	private List<String> longPress(int position) {
		// Returns the titles of the context menu the long-press opened, so tests can check which
		// items are offered.
		return titles(ScreenTestSupport.longPress(screen.getListView(), position));
	}

	private void contextMenu(int position, int title) {
		// The item is found by its title's index in the menu and clicked on the latest dialog,
		// where the context menu is shown.
		int item = longPress(position).indexOf(screen.getString(title));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		runStartedServices();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	@Test
	public void opensWithItsTracksUnderTheActionBarAndTheControls() {
		launch(Audio102871.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Morning Quiet", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Evening Quiet", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("Playlist 102871", screen.getSupportActionBar().getTitle());
		assertTrue(shown(R.id.play) && shown(R.id.prev) && shown(R.id.next));
		assertFalse(shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		// With nothing played the current time starts at 0:00.
		assertEquals("0:00", text(R.id.time_current));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollowTheService() {
		launch(Audio102871.class);
		tapRow(1);
		assertTrue(audio.isPlaying());
		assertEquals("Midday Quiet", playing());
		assertEquals("Midday Quiet", text(R.id.track_title));
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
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
		assertTrue(audio.isPaused());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
		click(R.id.play);
		assertTrue(audio.isPlaying());
		// From Midday Quiet, next plays Evening Quiet; two prevs then go back to Morning Quiet.
		click(R.id.next);
		assertEquals("Evening Quiet", playing());
		assertEquals("Evening Quiet", text(R.id.track_title));
		click(R.id.prev);
		click(R.id.prev);
		assertEquals("Morning Quiet", playing());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowedByTheService() {
		launch(Audio102871.class);
		// One click moves repeat from off to repeat-one and announces it in a toast.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tapRow(0);
		// The track ends and is played again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
		// The end of the 2000 ms track, passed at 2100 ms, is handled once the started services
		// run.
		runStartedServices();
		assertEquals("Morning Quiet", playing());
		assertTrue(audio.isPlaying());

		menu(R.id.repeat_mode_all);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		// Row 2 is the last of three, so with repeat-all next wraps to Morning Quiet.
		tapRow(2);
		click(R.id.next);
		assertEquals("Morning Quiet", playing());

		// Here the box turns shuffle on, and the menu's shuffle_mode_off turns it back off.
		click(R.id.indicator_shuffle_box);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());

		menu(R.id.shuffle_mode_off);
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		// The modes are stored: a new launch shows them.
		launch(Audio102871.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndDescription() {
		launch(Audio102871.class);
		contextMenu(1, R.string.audio_context_menu_track_info);
		// The progress dialog is found by type, since the context menu's AlertDialog is also among
		// the shown dialogs.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals("Getting track info…", shadowOf(progress).getMessage());
		// The info dialog is the latest shown, after the progress dialog.
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		View view = shadowOf((AlertDialog) info).getView();
		assertEquals("Midday Quiet", text(view, R.id.title_text));
		assertEquals("Quiet Band 2", text(view, R.id.artist_text));
		assertEquals("Silences", text(view, R.id.album_text));
		assertEquals("2020", text(view, R.id.year_text));
		// Beyond the tags this screen shows a description, and the stream heading stays GONE for
		// this file track.
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
		assertEquals(View.GONE, view.findViewById(R.id.shoutcast_heading).getVisibility());
	}

	@Test
	public void setsARingtoneAndRefusesWhatItCannot() {
		launch(Audio102871.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(0, R.string.audio_context_menu_ringtone);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		// With storage removed the alarm sound is refused with a toast and left unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_alarm_sound);
		assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		// Without a phone there is no ringtone to set.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// A new long-press re-reads the offered items: ringtone gone, alarm sound still there.
		List<String> items = longPress(0);
		assertFalse(items.contains(screen.getString(R.string.audio_context_menu_ringtone)));
		assertTrue(items.contains(screen.getString(R.string.audio_context_menu_alarm_sound)));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStopsFromTheMenu() {
		launch(Audio102871.class);
		// Sharing a row works with nothing playing and sends an ACTION_SEND intent naming that
		// row's track.
		contextMenu(2, R.string.audio_context_menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Evening Quiet", share.getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(2);
		menu(R.id.share);
		assertEquals("Listening to Evening Quiet", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		// After row 2 was tapped, going to the current track selects position 2.
		assertEquals(2, screen.getListView().getSelectedItemPosition());

		menu(R.id.stop);
		assertTrue(audio.isIdle());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
	}

	@Test
	public void theAboutItemOpensTheAboutScreen() {
		launch(Audio102871.class);
		menu(R.id.about);
		// Checked by the component class name of the next started activity.
		assertEquals(About51731.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpandablePlaylistIsExpandedSavedReloadedAndRefreshed() throws Exception {
		// A one-entry extended M3U whose entry is 61 seconds long and titled Song Four.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:61,Song Four\nsong4.mp3\n");
		// Set before launch, since ListScreen and ListManager read it when building their
		// resources.
		listUrl = listUrl(server);
		try {
			// No saved copy yet: the manager's load fails, so the screen has the list expanded and saved.
			launch(ListScreen.class);
			// launch only idles, so the queued tasks and started services are run here before rows
			// are counted.
			runStartedServices();
			// Three shipped tracks plus the list track expanded into its single entry: four rows,
			// Song Four at index 3.
			assertEquals(4, screen.getListView().getCount());
			assertEquals("Song Four", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
			assertFalse(spinning(screen.getWindow().getDecorView()));

			shadowOf(screen).clickMenuItem(R.id.refresh);
			// After only idling, the refresh work is still queued, so the spinner must show;
			// runStartedServices then drains it and the spinner must go.
			idle();
			assertTrue(spinning(screen.getWindow().getDecorView()));
			runStartedServices();
			assertFalse(spinning(screen.getWindow().getDecorView()));
			// Refreshing the same served list keeps four rows.
			assertEquals(4, screen.getListView().getCount());
		} finally {
			server.stop(0);
		}
		// A new start takes the saved copy (up to 24 h old) and needs no server.
		launch(ListScreen.class);
		runStartedServices();
		assertEquals(4, screen.getListView().getCount());
	}

	/** Test stand-in: the shipped arrays with one "list" track added, since shipped tracks name no address. */
	static String listUrl;

	/**
	 * Adds the list track at listUrl to this screen's arrays; ListScreen and ListManager both go
	 * through here, so the screen and its playlist manager see the same tracks.
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102871_track_files, R.array.Audio102871_track_types, listUrl, "More", false);
	}

	public static class ListScreen extends Audio102871 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	public static class ListManager extends Audio102871_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
