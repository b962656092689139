/*
 * Runs the Audio102742 playlist screen under Robolectric against three seeded tracks and the bound
 * AudioService. The tests check rows, controls, shuffle and repeat, track info, sounds, sharing
 * and list expansion. Queued AsyncTasks are held in background until runStarted drains them along
 * with the main looper. runStarted then delivers started service intents through
 * runStartedServices. ExpandableScreen and ListManager read arrays with a fourth, "list" track
 * whose address is a local HTTP server. The expansion test builds the options menu itself and
 * hands the expand intent straight to an intent service.
 */
package com.jalnevio.zainudinmz;

import static com.jalnevio.zainudinmz.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Tests on the playlist screen Audio102742, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class Audio102742Test {

	/**
	 * Track length in milliseconds. 2000 shows as a total of 0:02, and it is the time idled for a
	 * track to end.
	 */
	private static final int LENGTH = 2000;
	/**
	 * Static because withListTrack runs inside getResources of activities and services the test
	 * does not construct itself.
	 */
	static String listUrl;

	/** Screen and manager with a "list" track added to the arrays: the playlist is expanded. */
	public static class ExpandableScreen extends Audio102742 {
		@Override
		public Resources getResources() {
			return withListTrack(super.getResources());
		}
	}

	/**
	 * Passed to runStartedServices and built in the expansion test, so manager intents read the
	 * same list-bearing arrays as the screen.
	 */
	public static class ListManager extends Audio102742_PlaylistManager {
		@Override
		public Resources getResources() {
			return withListTrack(super.getResources());
		}
	}

	static Resources withListTrack(Resources base) {
		return withList(base, R.array.Audio102742_track_files, R.array.Audio102742_track_types, listUrl, "", true);
	}

	private Application app;
	private AudioService audio;
	private Audio102742 screen;
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The phone's player knows an asset by its place in the package.
		tracks(app, "Audio102742", 3, LENGTH, null, null, null);
		audio = bindServices(app);
		// Mounted by default so setting a sound succeeds unless a test removes the storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background tasks run when runStarted lets them.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/**
	 * The track's asset DataSource, the key under which ShadowMediaMetadataRetriever holds tags.
	 */
	private DataSource asset(int track) throws Exception {
		return ScreenTestSupport.asset(app, "Audio102742", track);
	}

	/**
	 * Builds and sets up the activity, idles the main looper, then runs what the launch started;
	 * each call replaces screen.
	 */
	private void open(Class<? extends Audio102742> screenClass) {
		screen = Robolectric.buildActivity(screenClass).setup().get();
		idle();
		runStarted();
	}

	/** Runs what the screen started. */
	private void runStarted() {
		// Idles before each check so callbacks posted by the last task can queue more tasks; tasks
		// run oldest first until the list stays empty after an idle.
		for (idle(); !background.isEmpty(); idle()) {
			background.remove(0).run();
		}
		// Started service intents are delivered only after the task queue is empty.
		runStartedServices(app, audio, ListManager.class);
	}

	private void tap(int viewId) {
		screen.findViewById(viewId).performClick();
		runStarted();
	}

	private void tapRow(int row) {
		// Clicks by position through the list's shadow rather than through a child view.
		shadowOf(screen.getListView()).performItemClick(row);
		runStarted();
	}

	private void menu(int itemId) {
		// Fails the test at once when the screen does not handle the item.
		assertTrue(shadowOf(screen).clickMenuItem(itemId));
		runStarted();
	}

	/** Long-presses the row and picks the context menu item so titled; false without one. */
	private boolean contextMenu(int row, int titleId) {
		ListView list = screen.getListView();
		// The long-press must produce a menu; its options then appear as the latest alert dialog,
		// which pick searches by title.
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		if (pick(ShadowAlertDialog.getLatestAlertDialog(), screen.getString(titleId))) {
			runStarted();
			return true;
		}
		return false;
	}

	private String text(View parent, int viewId) {
		return ((TextView) parent.findViewById(viewId)).getText().toString();
	}

	private String text(int viewId) {
		return text(screen.getWindow().getDecorView(), viewId);
	}

	/**
	 * Both halves must hold: play visible and pause gone, not merely invisible.
	 */
	private boolean playShown() {
		return screen.findViewById(R.id.play).getVisibility() == View.VISIBLE
				&& screen.findViewById(R.id.pause).getVisibility() == View.GONE;
	}

	/**
	 * Resource id the indicator's drawable was created from, compared against R.drawable
	 * constants.
	 */
	private int indicator(int viewId) {
		return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensWithItsTracksAndControls() {
		open(Audio102742.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Third Hush", text(list.getChildAt(2), android.R.id.text1));
		assertEquals("Playlist 102742", screen.getSupportActionBar().getTitle().toString());
		assertTrue(playShown());
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));
	}

	@Test
	public void rowPlaysAndTheControlsFollowTheService() {
		open(Audio102742.class);
		tapRow(1);
		assertEquals(PlayerState.Playing, audio.getState());
		assertEquals("Second Hush", text(R.id.track_title));
		assertFalse(playShown());
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		// 2000 ms shows as 0:02 since 2000 / 1000 = 2 seconds, with 0 minutes.
		assertEquals("0:02", text(R.id.time_total));

		tap(R.id.next);
		assertEquals("Third Hush", text(R.id.track_title));
		tap(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertTrue(playShown());
		// Seeks while paused; 1500 ms then shows as 0:01 because the seconds are truncated.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, audio.getPosition());
		assertEquals("0:01", text(R.id.time_current));
		tap(R.id.play);
		assertEquals(PlayerState.Playing, audio.getState());
		// Uses >= because playback resumes from 1500 and may already have moved on.
		assertTrue(audio.getPosition() >= 1500);
	}

	@Test
	public void shuffleAndRepeatAreChangedStoredAndFollowed() {
		open(Audio102742.class);
		// From off, one tap on the repeat box gives repeat-one along with a toast.
		tap(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
		tap(R.id.indicator_shuffle_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		// Shuffle is read from the screen's playlist object rather than from the service.
		assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));

		// A new start shows the stored modes, and the service goes on from the last track to the first.
		open(Audio102742.class);
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
		// Row 2 is the last of three. Idling one whole track length lets it end, and with
		// repeat-all the service wraps to row 0.
		tapRow(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
		assertEquals("First Hush", audio.getNowPlayingText());
		assertEquals("First Hush", text(R.id.track_title));
	}

	@Test
	public void trackInfoShowsTheAssetsTags() throws Exception {
		// Tags are registered on the asset's DataSource before the screen opens, so the info shown
		// for row 0 comes from them.
		ShadowMediaMetadataRetriever.addMetadata(asset(1), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Quiet");
		ShadowMediaMetadataRetriever.addMetadata(asset(1), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hushes");
		ShadowMediaMetadataRetriever.addMetadata(asset(1), MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		open(Audio102742.class);
		assertTrue(contextMenu(0, R.string.audio_context_menu_track_info));
		// The progress dialog is the second dialog shown, after the context menu's alert dialog.
		assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		View view = info.getWindow().getDecorView();
		assertEquals("First Hush", text(view, R.id.title_text));
		assertEquals("The Quiet", text(view, R.id.artist_text));
		assertEquals("Hushes", text(view, R.id.album_text));
		assertEquals("2001", text(view, R.id.year_text));
		assertEquals("Two seconds of silence.", text(view, R.id.description_text));
	}

	@Test
	public void soundsAreSetThroughTheRingtoneServiceOrRefused() {
		open(Audio102742.class);
		assertTrue(contextMenu(0, R.string.audio_context_menu_ringtone));
		// Storage is mounted from setUp, so the ringtone is set.
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(contextMenu(1, R.string.audio_context_menu_notification_sound));
		assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		// Without a phone the screen offers no ringtone.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(contextMenu(0, R.string.audio_context_menu_ringtone));
	}

	@Test
	public void shareGoToCurrentTrackAndStop() {
		open(Audio102742.class);
		assertTrue(contextMenu(2, R.string.audio_context_menu_share));
		assertEquals("Listening to Third Hush", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// With no row played yet there is no current track, so the item only shows a toast.
		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());

		tapRow(1);
		menu(R.id.share);
		assertEquals("Listening to Second Hush", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.goto_current_track);
		assertEquals(1, screen.getListView().getSelectedItemPosition());
		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertTrue(playShown());
		// Stopping clears the track title to an empty string.
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void expandablePlaylistIsExpandedSavedRefreshedAndLoaded() throws Exception {
		// One-entry m3u: expansion adds Song Four as a fourth row after the three asset tracks.
		HttpServer server = listServer("#EXTM3U\n#EXTINF:61,Song Four\nsong4.mp3\n");
		listUrl = listUrl(server);
		// No saved playlist yet: the screen has it expanded, and saved.
		open(ExpandableScreen.class);
		assertEquals(4, screen.getListView().getCount());
		assertEquals(PlaylistStatus.SAVED, Audio102742_PlaylistManager.readStatus(app));

		// Refresh from the action bar's menu (as the phone builds it): the spinner turns until the result.
		MenuBuilder menu = new MenuBuilder(screen);
		// onCreatePanelMenu fills this MenuBuilder, so the refresh item's action view can be read
		// from it afterwards.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		// The click only starts the manager's EXPAND intent. Nothing handles it until the intent
		// service is built below, which is why the spinner is still set here.
		Intent expand = shadowOf(app).getNextStartedService();
		assertEquals("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.EXPAND", expand.getAction());
		assertTrue(menu.findItem(R.id.refresh).getActionView() != null);
		// Handles the expand intent on a ListManager so it sees the list-bearing arrays; idle()
		// then lets the result reach the screen and clear the spinner.
		Robolectric.buildIntentService(ListManager.class, expand).create().handleIntent();
		idle();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(4, screen.getListView().getCount());

		// The next start loads the saved playlist: the list address is not fetched again.
		server.stop(0);
		open(ExpandableScreen.class);
		assertEquals(4, screen.getListView().getCount());
	}
}
