/*
 * Robolectric tests that drive the Audio102875 playlist screen over two-second asset tracks and a
 * bound AudioService, checking both the views and the service. Unlike the other screens' tests,
 * these register the tracks with no album, start the loopback list server for every test and stop
 * it after each one, and advance the main looper's clock to check the time label and its blinking
 * while paused. launch ends the screen already shown before building a new one, and each action
 * helper then runs the started services through ScreenTestSupport and idles the looper. The
 * refresh spinner is checked through the refresh item of a MenuBuilder filled by the screen, and
 * the list test relaunches with the server stopped to reach the saved copy.
 */
package com.jalnevio.zainudinmz;

import static com.jalnevio.zainudinmz.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Audio102875, each test run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102875Test {

	private Application app;
	private AudioService audio;
	private Audio102875 screen;
	/**
	 * The controller of the screen shown, kept so that the next launch can pause, stop and destroy
	 * it first.
	 */
	private ActivityController<? extends Audio102875> shown;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The phone's player and tag reader know the two-second assets by their offset.
		tracks(app, "Audio102875", 2, 2000, "Calm ", null, "2019");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		audio = bindServices(app);
		// A loopback server for the list that a test adds to the tracks.
		server = listServer("#EXTM3U\n#EXTINF:2,Listed Calm\nlisted.mp3\n");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Closes the screen shown and opens one of this type. */
	private void launch(Class<? extends Audio102875> type) throws Exception {
		if (shown != null)
			shown.pause().stop().destroy();
		shown = Robolectric.buildActivity(type).setup();
		screen = shown.get();
		runStartedServices();
	}

	private void idleFor(long millis) {
		// Advances the main looper's clock by this many milliseconds and runs every task that
		// falls due, which drives the time label's updates and its blinking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the services that the screen started, as the phone would. */
	private void runStartedServices() throws Exception {
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
		idle();
	}

	private String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private String indicator(int id) {
		int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		return screen.getResources().getResourceEntryName(res);
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		runStartedServices();
	}

	private void menu(int id) throws Exception {
		shadowOf(screen).clickMenuItem(id);
		runStartedServices();
	}

	private void tapRow(int row) throws Exception {
		ListView list = screen.getListView();
		// The row number also serves as the item id.
		list.performItemClick(list.getChildAt(row), row, row);
		runStartedServices();
	}

	/** Long-presses a row and picks its context menu's item with this title. */
	private void contextMenu(int row, int title) throws Exception {
		// Fails, naming the title, when the row's context menu has no item with it.
		if (!pick(longPress(screen.getListView(), row), screen.getString(title)))
			throw new AssertionError("no context menu item " + screen.getString(title));
		runStartedServices();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	@Test
	public void opensWithItsTracksAndControls() throws Exception {
		launch(Audio102875.class);
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		// Only the second row's title is checked; it is the track named "Still Water".
		assertEquals("Still Water", text(list.getChildAt(1), android.R.id.text1));
		assertEquals("Playlist 102875", screen.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollow() throws Exception {
		launch(Audio102875.class);
		tapRow(1);
		assertEquals("Still Water", text(R.id.track_title));
		assertEquals("0:02", text(R.id.time_total));
		// The time follows the track each second; dragging the seek bar seeks.
		idleFor(1100);
		// After 1100 ms of play, the label shows one whole second.
		assertEquals("0:01", text(R.id.time_current));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Seeking to 500 ms shows "0:00", so the label counts whole seconds.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		idle();
		assertEquals(500, audio.getPosition());
		assertEquals("0:00", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		// While paused, the time blinks.
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		idleFor(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		click(R.id.play);
		// From Still Water, prev goes to Still Air and next returns to Still Water.
		click(R.id.prev);
		assertEquals("Still Air", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Still Water", playing());
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowed() throws Exception {
		launch(Audio102875.class);
		// One box click sets repeat one; after 2100 ms, past the 2000 ms track, Still Air is
		// playing again.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		tapRow(0);
		idleFor(2100);
		assertEquals("Still Air", playing());
		assertTrue(audio.isPlaying());

		// Repeat all and shuffle on come from the menu; the shuffle box then sets the service back
		// to sequential.
		menu(R.id.repeat_mode_all);
		menu(R.id.shuffle_mode_on);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());

		// Relaunching reads the stored modes: repeat all, and shuffle off from the box click.
		launch(Audio102875.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndDescription() throws Exception {
		launch(Audio102875.class);
		contextMenu(0, R.string.audio_context_menu_track_info);
		// The dialog at index 1 of those shown during the action is a progress dialog, and the
		// latest dialog is the AlertDialog holding the tags.
		assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
		View view = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals("Still Air", text(view, R.id.title_text));
		assertEquals("Calm 1", text(view, R.id.artist_text));
		assertEquals("2019", text(view, R.id.year_text));
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
		assertEquals(View.GONE, view.findViewById(R.id.shoutcast_heading).getVisibility());
	}

	@Test
	public void setsASoundOrRefuses() throws Exception {
		launch(Audio102875.class);
		// With storage mounted, the alarm sound is set from row 1. With storage removed, the
		// ringtone from row 0 is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(1, R.string.audio_context_menu_alarm_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStops() throws Exception {
		launch(Audio102875.class);
		// Sharing before anything plays names the long-pressed track, Still Air.
		contextMenu(0, R.string.audio_context_menu_share);
		assertEquals("Listening to Still Air", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// Once Still Water plays, share names it, going to the current track selects row 1, and
		// stop leaves the service idle.
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Still Water", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		assertEquals(1, screen.getListView().getSelectedItemPosition());
		menu(R.id.stop);
		assertTrue(audio.isIdle());
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	@Test
	public void expandablePlaylistIsExpandedRefreshedAndReloaded() throws Exception {
		// Set before launch, since withList reads it whenever the screen or the manager asks for
		// resources.
		listUrl = listUrl(server);
		// No saved playlist yet: the manager expands it, and the screen shows the result.
		launch(ListScreen.class);
		// The two asset tracks come first, so the list's single entry sits at position 2.
		assertEquals("Listed Calm", screen.playlist.getItem(2).getTitle());

		// Refresh expands again; the spinner shows until the result arrives.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		shadowOf(screen).clickMenuItem(R.id.refresh);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		runStartedServices();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(PlaylistStatus.SAVED, Audio102875_PlaylistManager.readStatus(screen));

		// With the list's server gone, a new launch shows the saved copy.
		server.stop(0);
		// The server is stopped, so the listed title can only come from the saved playlist.
		launch(ListScreen.class);
		assertEquals("Listed Calm", screen.playlist.getItem(2).getTitle());
	}

	/** Stand-ins: the shipped arrays with a "list" track added, as shipped tracks name no address. */
	static String listUrl;

	/**
	 * Adds an entry for listUrl, titled "More", to this screen's track arrays; the last argument
	 * is true here, where the other screens' tests pass false.
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102875_track_files, R.array.Audio102875_track_types, listUrl, "More", true);
	}

	/**
	 * A screen whose resources include the list track.
	 */
	public static class ListScreen extends Audio102875 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	/**
	 * The manager type passed to runStartedServices, so the manager and ListScreen read the same
	 * tracks.
	 */
	public static class ListManager extends Audio102875_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
