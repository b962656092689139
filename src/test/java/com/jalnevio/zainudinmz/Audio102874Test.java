/*
 * Robolectric tests that drive the Audio102874 playlist screen through taps, clicks, menus and
 * context menus, then check its views and the bound AudioService. setUp registers two asset
 * tracks, runs paused AsyncTasks inline, binds the services and launches the screen, so every test
 * starts on a shown screen. launch ends any screen already shown (pause, stop, destroy) before
 * building the next, and runStartedServices runs the services the screen started through
 * ScreenTestSupport before it idles the main looper. The last test expands an M3U list served by a
 * loopback HttpServer, refreshes it while watching an action-bar spinner, and relaunches after
 * stopping the server to show the saved copy.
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

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Tests on Audio102874, each run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102874Test {

	/**
	 * Track length in milliseconds; the seek bar's max equals it, and 2000 ms shows as "0:02".
	 */
	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	private Audio102874 screen;
	/**
	 * Kept so that the next launch can end this screen's lifecycle before the new screen is built.
	 */
	private ActivityController<? extends Audio102874> shownScreen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tracks(app, "Audio102874", 2, LENGTH, "Pause Band ", "Pauses", "2021");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		audio = bindServices(app);
		// Launching here means each test starts on a running Audio102874 screen; only the list
		// test relaunches, with another type.
		launch();
	}

	private void launch() throws Exception {
		launch(Audio102874.class);
	}

	/** Closes the screen shown, if any, and opens one of this type. */
	private void launch(Class<? extends Audio102874> type) throws Exception {
		if (shownScreen != null) {
			// The calls follow the lifecycle's order, so the old screen is paused and stopped
			// before it is destroyed.
			shownScreen.pause().stop().destroy();
		}
		shownScreen = Robolectric.buildActivity(type).setup();
		screen = shownScreen.get();
		runStartedServices();
	}

	/** Runs the services that the screen started, as the phone would. */
	private void runStartedServices() {
		// The services run first and the looper is idled afterwards, so results the services post
		// to the screen are delivered before control returns to the test.
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
		idle();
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

	private String indicator(int id) {
		// The entry name of the drawable's source resource, such as "ic_indicator_shuffle_on",
		// names the indicator's state.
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

	private void tapRow(int position) throws Exception {
		ListView list = screen.getListView();
		// The child index matches the position only while the list is at its top, which holds for
		// these short lists.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		runStartedServices();
	}

	/** Long-presses a row and picks the context menu's item that has this title. */
	private void contextMenu(int position, int title) throws Exception {
		// pick returns false when the long-pressed row's menu has no item with this title, and the
		// test then fails naming it.
		if (!pick(longPress(screen.getListView(), position), screen.getString(title))) {
			throw new AssertionError("no context menu item " + screen.getString(title));
		}
		runStartedServices();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	@Test
	public void opensWithItsTracksUnderTheActionBarAndTheControls() throws Exception {
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		// Each row view is itself a TextView here, so its text is read directly.
		assertEquals("First Pause", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Second Pause", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("Playlist 102874", screen.getSupportActionBar().getTitle());
		assertTrue(shown(R.id.play) && shown(R.id.prev) && shown(R.id.next));
		assertFalse(shown(R.id.pause));
		// The seek bar stays disabled until a track plays.
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollowTheService() throws Exception {
		// Tapping row 0 starts First Pause and swaps pause in for play.
		tapRow(0);
		assertTrue(audio.isPlaying());
		assertEquals("First Pause", text(R.id.track_title));
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(LENGTH, seekBar.getMax());
		assertEquals("0:02", text(R.id.time_total));

		// The user drags the seek bar: the service seeks and the time follows.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
		// Idling lets the seek reach the service and the label update; 1000 ms shows as "0:01".
		idle();
		assertEquals(1000, audio.getPosition());
		assertEquals("0:01", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertTrue(shown(R.id.play));
		click(R.id.play);
		assertTrue(audio.isPlaying());
		// From First Pause, next goes to Second Pause and prev returns to First Pause, still
		// playing.
		click(R.id.next);
		assertEquals("Second Pause", playing());
		assertEquals("Second Pause", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("First Pause", playing());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowedByTheService() throws Exception {
		// The first click on the repeat box moves repeat from off to repeat one and shows a toast.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tapRow(0);
		// The track ends and is played again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
		assertEquals("First Pause", playing());
		assertTrue(audio.isPlaying());

		// Repeat all is set from the menu; next from Second Pause, the last row, then wraps to
		// First Pause.
		menu(R.id.repeat_mode_all);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		tapRow(1);
		click(R.id.next);
		assertEquals("First Pause", playing());

		// Shuffle is turned on by the menu and off by the box, whose toast says so.
		menu(R.id.shuffle_mode_on);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());

		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		// The modes are stored: a new launch shows them.
		launch();
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndDescription() throws Exception {
		// Row 1 is the second track, so its artist is the prefix "Pause Band " followed by 2.
		contextMenu(1, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// The dialog is cast to AlertDialog so that its shadow can give the custom view holding
		// the tag fields.
		View view = shadowOf((AlertDialog) info).getView();
		assertEquals("Second Pause", text(view, R.id.title_text));
		assertEquals("Pause Band 2", text(view, R.id.artist_text));
		assertEquals("Pauses", text(view, R.id.album_text));
		assertEquals("2021", text(view, R.id.year_text));
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
		assertEquals(View.GONE, view.findViewById(R.id.shoutcast_heading).getVisibility());
	}

	@Test
	public void setsASoundAndRefusesWithoutExternalStorage() throws Exception {
		// With storage mounted, the notification sound is set. With storage removed, the ringtone
		// is refused with a toast and left unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(0, R.string.audio_context_menu_notification_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStopsFromTheMenu() throws Exception {
		contextMenu(1, R.string.audio_context_menu_share);
		// The share is started as an ACTION_SEND intent whose text names the long-pressed track.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Second Pause", share.getStringExtra(Intent.EXTRA_TEXT));

		// With nothing playing, going to the current track shows a toast; after row 1 plays, it
		// selects position 1.
		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Second Pause", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		// Stop returns the service to idle and the controls to their opening state.
		menu(R.id.stop);
		assertTrue(audio.isIdle());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
	}

	@Test
	public void anExpandablePlaylistIsExpandedRefreshedAndReloaded() throws Exception {
		// No fetch counter is kept here; instead the server is stopped later to show that the
		// saved copy is used.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:2,Listed Pause\nlisted.mp3\n");
		// Set before launch, because withList reads it whenever ListScreen or ListManager asks for
		// resources.
		listUrl = listUrl(server);
		// No saved playlist yet: the screen has the manager expand it, and shows the result.
		launch(ListScreen.class);
		// The two asset tracks plus the one listed entry make 3 rows, with "Listed Calm" at
		// position 2.
		assertEquals(3, screen.getListView().getCount());
		assertEquals("Listed Pause", screen.playlist.getItem(2).getTitle());

		// Refresh expands again; the spinner shows until the result arrives.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// Idling runs the main-thread work the click queued, after which the spinner is expected
		// to show.
		idle();
		assertTrue(spinning(screen.getWindow().getDecorView()));
		runStartedServices();
		assertFalse(spinning(screen.getWindow().getDecorView()));
		// After the refresh's result arrives, the manager's stored status reads SAVED.
		assertEquals(PlaylistStatus.SAVED, Audio102874_PlaylistManager.readStatus(screen));

		// With the list's server gone, a new launch shows the saved copy.
		server.stop(0);
		// The server is gone, so the three rows and the listed title can only come from the saved
		// playlist.
		launch(ListScreen.class);
		assertEquals(3, screen.getListView().getCount());
		assertEquals("Listed Pause", screen.playlist.getItem(2).getTitle());
	}

	/** The refresh spinner: a progress view shown in the action bar. */
	private static boolean spinning(View view) {
		// The exact class check leaves out ProgressBar subclasses such as SeekBar, so the player's
		// seek bar never counts; isShown is true only when the view and all its ancestors are
		// visible.
		return any(view, v -> v.getClass() == ProgressBar.class && v.isShown());
	}

	/** Test stand-ins: the shipped arrays with one "list" track added, since shipped tracks name no address. */
	static String listUrl;

	/**
	 * Adds an entry for listUrl, titled "More", to this screen's track file and type arrays.
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102874_track_files, R.array.Audio102874_track_types, listUrl, "More", false);
	}

	/**
	 * A screen whose resources include the list track; used only by the list test.
	 */
	public static class ListScreen extends Audio102874 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	/**
	 * The manager type handed to runStartedServices, so the manager sees the same tracks as
	 * ListScreen.
	 */
	public static class ListManager extends Audio102874_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
