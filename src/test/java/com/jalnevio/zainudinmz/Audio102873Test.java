/*
 * Robolectric tests that launch the Audio102873 playlist screen over asset tracks and a bound
 * AudioService, drive it the way a user would, and check both its views and the service's state.
 * setUp registers the tracks, makes paused AsyncTasks run inline and binds the services; each test
 * then launches its own screen. Every action helper follows its UI step with runStartedServices,
 * which idles the main looper and then hands the services the screen started to ScreenTestSupport,
 * with ListManager as the manager type. The last test serves an M3U list from a loopback
 * HttpServer and counts its fetches, to show that the saved playlist is reused instead of fetched
 * again.
 */
package com.jalnevio.zainudinmz;

import static com.jalnevio.zainudinmz.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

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

/** Tests on Audio102873, each run from the screen's launch as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102873Test {

	/**
	 * Track length in milliseconds passed to tracks(). The seek bar's max equals it, time_total
	 * shows 2000 ms as "0:02", and the repeat test idles LENGTH + 100 = 2100 ms so that the
	 * track's end has passed.
	 */
	private static final int LENGTH = 2000;
	private Application app;
	private AudioService audio;
	private Audio102873 screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The phone's player and tag reader know the asset tracks by their offset in the package.
		tracks(app, "Audio102873", 2, LENGTH, "Calm Band ", "Calms", "2022");
		// AsyncTask work runs synchronously on the calling thread, so a task's result is already
		// queued when the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The returned service is the one the screen binds to; tests read playback state straight
		// from it.
		audio = bindServices(app);
	}

	private void launch(Class<? extends Audio102873> type) {
		// setup() takes the activity through create, start and resume. The screen built by an
		// earlier launch is kept neither here nor anywhere else.
		screen = Robolectric.buildActivity(type).setup().get();
		runStartedServices();
	}

	/** Runs the services that the screen started, as the phone would. */
	private void runStartedServices() {
		// The looper is idled before the services are run, so anything the screen queued on the
		// main thread has run by the time the started services are handed over.
		idle();
		// ListManager is passed as the manager type; its resources carry the same extra list track
		// as ListScreen.
		ScreenTestSupport.runStartedServices(app, audio, ListManager.class);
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
		// The drawable's shadow records the resource id it was created from; the entry name of
		// that id, such as "ic_indicator_repeat_one", identifies the indicator's state.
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
		// getChildAt(position) is the row at that position only while the list is scrolled to the
		// top, which holds for these two- and three-row lists.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		runStartedServices();
	}

	/** Long-presses a row and picks the context menu's item that has this title. */
	private void contextMenu(int position, int title) {
		// longPress opens the row's context menu and pick clicks the item with the given title,
		// returning false when no item has it; the error then names that title.
		if (!pick(longPress(screen.getListView(), position), screen.getString(title))) {
			throw new AssertionError("no context menu item " + screen.getString(title));
		}
		runStartedServices();
	}

	private String playing() {
		return audio.getCurrentItem().getTitle();
	}

	@Test
	public void opensWithItsTracksUnderTheActionBarAndTheControls() {
		launch(Audio102873.class);
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		// Each row's title is read from its android.R.id.text1 view.
		assertEquals("First Calm", text(list.getChildAt(0), android.R.id.text1));
		assertEquals("Second Calm", text(list.getChildAt(1), android.R.id.text1));
		assertEquals("Playlist 102873", screen.getSupportActionBar().getTitle());
		// Before anything plays, play, prev and next are visible, pause is hidden and the seek bar
		// is disabled.
		assertTrue(shown(R.id.play) && shown(R.id.prev) && shown(R.id.next) && !shown(R.id.pause));
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
		assertEquals("ic_indicator_repeat_off", indicator(R.id.indicator_repeat));
	}

	@Test
	public void aTappedRowPlaysAndTheControlsFollowTheService() {
		launch(Audio102873.class);
		tapRow(1);
		assertTrue(audio.isPlaying());
		assertEquals("Second Calm", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(LENGTH, seekBar.getMax());
		assertEquals("0:02", text(R.id.time_total));

		// The user drags the seek bar: the service seeks and the time follows.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
		// Idling delivers the seek to the service and the label update back to the screen; 1000 ms
		// shows as "0:01".
		idle();
		assertEquals(1000, audio.getPosition());
		assertEquals("0:01", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(audio.isPaused() && shown(R.id.play));
		click(R.id.play);
		assertTrue(audio.isPlaying());
		// From Second Calm, prev goes to First Calm and next returns to Second Calm.
		click(R.id.prev);
		assertEquals("First Calm", playing());
		assertEquals("First Calm", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Second Calm", playing());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void shuffleAndRepeatAreShownStoredAndFollowedByTheService() {
		launch(Audio102873.class);
		// The repeat mode is set from the options menu here, while the next test sets it with the
		// indicator box.
		menu(R.id.repeat_mode_single);
		assertEquals("ic_indicator_repeat_one", indicator(R.id.indicator_repeat));
		tapRow(1);
		// The track ends and is played again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
		assertEquals("Second Calm", playing());
		assertTrue(audio.isPlaying());

		// With repeat one on, a click on the repeat box moves it to repeat all and shows a toast;
		// next from Second Calm, the last track, then wraps to First Calm.
		click(R.id.indicator_repeat_box);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		click(R.id.next);
		assertEquals("First Calm", playing());

		// The box turns shuffle on; the options menu then turns it off, and the service follows
		// both changes.
		click(R.id.indicator_shuffle_box);
		assertEquals("ic_indicator_shuffle_on", indicator(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, audio.getPlayOrder());

		menu(R.id.shuffle_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, audio.getPlayOrder());
		// The modes are stored: a new launch shows them.
		launch(Audio102873.class);
		assertEquals("ic_indicator_repeat_all", indicator(R.id.indicator_repeat));
		assertEquals("ic_indicator_shuffle_off", indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoShowsTheTagsAndClosesWithOk() {
		launch(Audio102873.class);
		// The artist is tracks()' prefix "Calm Band " followed by the track's number, so row 0
		// shows "Calm Band 1".
		contextMenu(0, R.string.audio_context_menu_track_info);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		View view = shadowOf(info).getView();
		assertEquals("First Calm", text(view, R.id.title_text));
		assertEquals("Calm Band 1", text(view, R.id.artist_text));
		assertEquals("Calms", text(view, R.id.album_text));
		assertEquals("2022", text(view, R.id.year_text));
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
		assertEquals(View.GONE, view.findViewById(R.id.shoutcast_heading).getVisibility());
		// No item is left pending while the info dialog is up.
		assertNull(screen.pendingItem);
		// Clicking OK and idling dismisses the dialog, and trackInfoShowing goes back to false.
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(screen.trackInfoShowing);
	}

	@Test
	public void setsASoundAndRefusesWithoutExternalStorage() {
		launch(Audio102873.class);
		// With storage mounted, the alarm sound is set to a track. With storage removed, the
		// notification sound is refused with a toast and stays unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(1, R.string.audio_context_menu_alarm_sound);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_notification_sound);
		assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void sharesGoesToTheCurrentTrackAndStopsFromTheMenu() {
		launch(Audio102873.class);
		// Sharing from the context menu works before anything plays; the text names the
		// long-pressed track.
		contextMenu(1, R.string.audio_context_menu_share);
		assertEquals("Listening to Second Calm", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// With nothing playing, going to the current track only shows a toast; once row 1 plays,
		// the same item selects position 1.
		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Second Calm", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		// Stopping leaves the service idle and the screen showing play instead of pause.
		menu(R.id.stop);
		assertTrue(audio.isIdle() && shown(R.id.play) && !shown(R.id.pause));
	}

	@Test
	public void anExpandablePlaylistIsExpandedSavedReloadedAndRefreshed() throws Exception {
		// Counts the requests the loopback server receives for the list.
		AtomicInteger fetches = new AtomicInteger();
		HttpServer server = listServer("#EXTM3U\n#EXTINF:2,Listed Calm\nlisted.mp3\n", fetches);
		// withList reads this static field when getResources is called, so it must be set before
		// the launch.
		listUrl = listUrl(server);
		try {
			// No saved playlist yet: the screen has the manager expand it, and shows the result.
			launch(ListScreen.class);
			// Three rows: the two asset tracks plus the one entry the list expands to, which is
			// why position 2 is "Listed Calm".
			assertEquals(3, screen.getListView().getCount());
			assertEquals("Listed Calm", screen.playlist.getItem(2).getTitle());
			assertEquals(PlaylistStatus.SAVED, Audio102873_PlaylistManager.readStatus(screen));
			assertEquals(1, fetches.get());

			// Launched again, it loads the saved copy and fetches nothing.
			launch(ListScreen.class);
			assertEquals(3, screen.getListView().getCount());
			assertEquals(1, fetches.get());

			// Refresh expands again; the spinner shows until the result arrives.
			assertFalse(spinning(screen.getWindow().getDecorView()));
			// clickMenuItem is called directly rather than through menu(), so the spinner can be
			// checked before the started services run and deliver the result.
			shadowOf(screen).clickMenuItem(R.id.refresh);
			assertTrue(spinning(screen.getWindow().getDecorView()));
			runStartedServices();
			assertFalse(spinning(screen.getWindow().getDecorView()));
			assertEquals(2, fetches.get());
			assertEquals(3, screen.getListView().getCount());
		} finally {
			// Stopping the server in finally frees it even when an assertion fails.
			server.stop(0);
		}
	}

	/** Test stand-ins: the shipped arrays with one "list" track added, since shipped tracks name no address. */
	static String listUrl;

	/**
	 * Wraps the base resources so the track file and type arrays gain an entry for listUrl with
	 * the title "More".
	 */
	static Resources withList(Resources base) {
		return ScreenTestSupport.withList(base, R.array.Audio102873_track_files, R.array.Audio102873_track_types, listUrl, "More", false);
	}

	/**
	 * A screen whose resources include the list track; launched instead of Audio102873 when the
	 * list is tested.
	 */
	public static class ListScreen extends Audio102873 {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}

	/**
	 * The manager counterpart of ListScreen, so that the manager and the screen see the same
	 * tracks.
	 */
	public static class ListManager extends Audio102873_PlaylistManager {
		@Override
		public Resources getResources() {
			return withList(super.getResources());
		}
	}
}
