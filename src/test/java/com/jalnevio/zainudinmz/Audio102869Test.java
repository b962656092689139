/*
 * Tests the Audio102869 playlist screen under Robolectric with two seeded two-minute tracks and
 * the bound AudioService. setUp launches the screen, so each test starts on an open screen. run()
 * idles the main looper and then delivers started service intents; AsyncTasks are not held back.
 * The track-info test therefore waits on the screen's fetch task itself. Options menus are built
 * through onCreatePanelMenu and onPreparePanel into a MenuBuilder, so checked states and the
 * refresh item can be read. ListScreen and ListManager read arrays with a third, "list" track
 * whose address is a local HTTP server.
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
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Tests of the Audio102869 screen, run from its start with the host's player and services. */
@RunWith(RobolectricTestRunner.class)
public class Audio102869Test {

	/**
	 * 120000 ms is two minutes, so the total shows 2:00 and a seek to 61000 shows 1:01.
	 */
	private static final int LENGTH = 120000;
	private Application app;
	private AudioService audio;
	private ActivityController<? extends Audio102869> controller;
	private Audio102869 screen;
	/**
	 * Asset DataSource of the first track (row 0), under which the info test registers tags.
	 */
	private DataSource track1;

	/** The shipped arrays with a "list" track added (shipped arrays name no address), for the screen and its manager. */
	static String listUrl;

	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102869_track_files, R.array.Audio102869_track_types, listUrl, "", false);
	}

	/**
	 * Started by the expansion test after the default screen has been destroyed.
	 */
	public static class ListScreen extends Audio102869 {
		@Override public Resources getResources() { return withList(super.getResources()); }
	}

	public static class ListManager extends Audio102869_PlaylistManager {
		@Override public Resources getResources() { return withList(super.getResources()); }
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tracks(app, "Audio102869", 2, LENGTH, null, null, null);
		track1 = asset(app, "Audio102869", 1);
		audio = bindServices(app);
		// Every test begins on this launched screen; the expansion test destroys it and starts
		// ListScreen instead.
		start(Audio102869.class);
	}

	private void start(Class<? extends Audio102869> type) {
		// controller is kept so the expansion test can pause, stop and destroy this instance.
		controller = Robolectric.buildActivity(type).setup();
		screen = controller.get();
		run();
	}

	/** Runs what the screen started (player commands, its manager, the ringtone service), then the main looper. */
	private void run() {
		idle();
		runStartedServices(app, audio, ListManager.class);
	}

	private String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
		run();
	}

	private void tapRow(int position) {
		// Passes no view; the position doubles as the id.
		screen.getListView().performItemClick(null, position, position);
		run();
	}

	/** Long-presses the row and picks the named item of its context menu; false when the menu lacks it. */
	private boolean contextMenu(int position, String label) {
		ListView list = screen.getListView();
		// Gives the list a size so its rows exist as child views for getChildAt.
		list.layout(0, 0, 480, 800);
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		if (pick(menu, label)) {
			run();
			return true;
		}
		// Dismissed when the label is missing so a later lookup of the latest dialog does not
		// return this menu.
		menu.dismiss();
		return false;
	}

	/** The options menu as the action bar builds and prepares it. */
	private Menu optionsMenu() {
		Menu menu = new MenuBuilder(screen);
		// Creates and then prepares the menu, as the action bar does, so the checked states set
		// during preparation can be read.
		screen.onCreatePanelMenu(0, menu);
		screen.onPreparePanel(0, null, menu);
		return menu;
	}

	private void select(Menu menu, int id) {
		// Selects through onMenuItemSelected with an item from a freshly built menu, then runs
		// what the selection started.
		screen.onMenuItemSelected(0, menu.findItem(id));
		run();
	}

	@Test
	public void opensWithItsTracksAndControls() {
		assertEquals("Playlist 102869", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Quiet Garden", ((AudioItem) list.getItemAtPosition(1)).getTitle());
		assertTrue(shown(R.id.play) && !shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		// Without a list track the menu has no refresh item at all, not just a hidden one.
		assertNull(optionsMenu().findItem(R.id.refresh));
	}

	@Test
	public void tappedRowPlaysAndTheControlsFollowTheService() {
		tapRow(0);
		assertEquals(PlayerState.Playing, audio.getState());
		assertEquals("Quiet Room", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Max and total are checked in one string: 120000 ms is 120 s, which is 2 minutes and 0
		// seconds, so 2:00.
		assertEquals(LENGTH + " 2:00", bar.getMax() + " " + text(R.id.time_total));
		// After 3500 ms of looper time the shown time is 0:03, since 3.5 s truncates to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("0:03", text(R.id.time_current));

		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
		run();
		assertEquals(61000, audio.getPosition());
		assertEquals("1:01", text(R.id.time_current));
		tap(R.id.next);
		assertEquals("Quiet Garden", text(R.id.track_title));
		tap(R.id.pause);
		assertTrue(audio.isPaused() && shown(R.id.play));
		// prev while paused goes back to the first track.
		tap(R.id.prev);
		assertEquals("Quiet Room", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatAreStoredShownAndFollowedByTheService() {
		tap(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
		tap(R.id.indicator_repeat_box);
		// Read from the screen; one tap from off gives ONE_TRACK.
		assertEquals(RepeatMode.ONE_TRACK, screen.getRepeatMode());

		select(optionsMenu(), R.id.shuffle_mode_off);
		select(optionsMenu(), R.id.repeat_mode_all);
		// A freshly built menu must show both chosen modes checked.
		Menu menu = optionsMenu();
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertEquals(PlayOrder.SEQUENTIAL, screen.getShuffleMode());
		// The last track ends and the service goes round to the first.
		tapRow(1);
		// Idles the full two minutes so the second track ends; repeat-all then wraps to Quiet Room
		// and keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
		run();
		assertEquals("Quiet Room", text(R.id.track_title));
		assertEquals(PlayerState.Playing, audio.getState());
	}

	@Test
	public void trackInfoShowsTheAssetsTagsAndDescription() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Quiet");
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Rooms");
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		assertTrue(contextMenu(0, "Track info"));
		// The fetch task may already have finished and cleared the field. While it is set, the
		// test waits up to ten seconds for its result and then runs the callbacks it posted.
		if (screen.fetchTask != null) {
			((AsyncTask<?, ?, ?>) screen.fetchTask).get(10, TimeUnit.SECONDS);
			run();
		}
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Quiet Room", text(info, R.id.title_text));
		assertEquals("The Quiet Rooms 2001", text(info, R.id.artist_text) + " " + text(info, R.id.album_text) + " " + text(info, R.id.year_text));
		assertEquals("Two seconds of silence.", text(info, R.id.description_text));
		// The stream-status line is hidden for an asset track.
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		// The field must be cleared once the info is shown.
		assertNull(screen.fetchTask);
	}

	@Test
	public void setAsSoundGoesThroughTheRingtoneServiceWithItsRefusals() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(contextMenu(1, "Set as alarm sound"));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(contextMenu(0, "Set as notification sound"));
		assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// With no phone reported, the ringtone item is absent, so contextMenu dismisses the menu
		// and returns false.
		assertFalse(contextMenu(0, "Set as ringtone"));
	}

	@Test
	public void shareGoToCurrentTrackAndStop() {
		assertTrue(contextMenu(1, "Share"));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " Listening to Quiet Garden", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
		select(optionsMenu(), R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());

		tapRow(1);
		select(optionsMenu(), R.id.share);
		assertEquals("Listening to Quiet Garden", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Reset so that no toast after goto_current_track shows the current track was found.
		ShadowToast.reset();
		select(optionsMenu(), R.id.goto_current_track);
		assertNull(ShadowToast.getLatestToast());
		select(optionsMenu(), R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertTrue(shown(R.id.play));
	}

	@Test
	public void expandablePlaylistIsExpandedSavedAndRefreshedWithTheSpinner() throws Exception {
		HttpServer server = listServer("#EXTM3U\n#EXTINF:30,Song Three\nsong3.mp3\n");
		try {
			listUrl = listUrl(server);
			// The setUp screen is fully destroyed before ListScreen starts, so only one screen is
			// live.
			controller.pause().stop().destroy();
			start(ListScreen.class);
			// Nothing saved yet: the manager's load fails, the screen has it expanded and saved.
			assertEquals(PlaylistStatus.SAVED, Audio102869_PlaylistManager.getStatus(screen));
			// The saved playlist is a file in the app's files directory named after the screen.
			assertTrue(app.getFileStreamPath("Audio102869_playlist.json").exists());
			ListView list = screen.getListView();
			assertEquals(3, list.getCount());
			assertEquals("Song Three", ((AudioItem) list.getItemAtPosition(2)).getTitle());

			Menu menu = optionsMenu();
			assertNotNull(menu.findItem(R.id.refresh));
			// Selecting refresh sets the spinner at once; run() then delivers the manager's work,
			// after which the spinner must be gone.
			screen.onMenuItemSelected(0, menu.findItem(R.id.refresh));
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			run();
			assertNull(menu.findItem(R.id.refresh).getActionView());
		} finally {
			server.stop(0);
		}
	}
}
