/*
 * Drives the playback service the way its screens do: it is created with a START intent, reached
 * through its binder, sent play, pause, stop and next intents through onStartCommand, and observed
 * through its STATE_CHANGED and ERROR broadcasts. Playback runs on Robolectric's shadow media
 * player, where each data source is registered with a 1000 ms duration, so advancing the main
 * looper's clock by that amount ends a track. The cache service is set up first and registered as
 * the bind target, so the player reaches the same cache instance that the tests fill.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** AudioService as the screens drive it: bound for its binder, sent their intents, followed by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String EXTRA = "com.jalnevio.zainudinmz.extra.";
	/**
	 * Duration in milliseconds given to every registered source; it is also the clock step that
	 * ends a track.
	 */
	private static final int LENGTH = 1000;

	private Application app;
	private AudioCacheService cache;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Asset tracks are opened by file descriptor; a source is known by its offset in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 1; i <= 3; i++) {
			AssetFileDescriptor file = app.getAssets().openFd("Audio102871/track" + i + ".wav");
			// MediaInfo(LENGTH, 0) means 1000 ms long and prepared with no delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()), new MediaInfo(LENGTH, 0));
			file.close();
			items.add(new AudioItem("track" + i + ".wav", "Track " + i, "", TrackType.ASSET));
		}
		playlist = new Playlist("Audio102871/test", "Test", items);
		cache = Robolectric.setupService(AudioCacheService.class);
		// Binding to AudioCacheService hands back this binder, so the playback service shares the
		// cache instance the tests modify.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
		Intent start = new Intent("com.jalnevio.zainudinmz.audio.action.START", null, app, AudioService.class);
		AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
		// onBind gets the same START intent; the binder's getService returns the instance the
		// controller created.
		service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
		// Lets the bind connection and any startup work posted to the main thread run before a
		// test begins.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action, Integer index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index != null) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index.intValue());
		}
		// Called on the bound instance, so the intent is handled synchronously and idle then
		// delivers what it posted.
		service.onStartCommand(intent, 0, 1);
		idle();
	}

	private Intent last(String broadcast) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (("com.jalnevio.zainudinmz.broadcast." + broadcast).equals(intent.getAction())) {
				found = intent;
			}
		}
		// Unlike the cache test's helper, this returns null when nothing matched, and lastState
		// would then throw.
		return found;
	}

	private String lastState() {
		return last("STATE_CHANGED").getStringExtra(EXTRA + "STATE");
	}

	// Plays the track at index to its end; says where the playlist went on.
	private String endOf(int index, RepeatMode mode) {
		service.setRepeatMode(mode);
		send(service.getPlayAction(), index);
		// Advancing exactly the track's length lets the shadow player complete it, and completion
		// decides what plays next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
		// A position of -1 is what the service reports once it has stopped with no track.
		return playlist.getCurrentIndex() + " " + service.getState() + " " + service.getPosition();
	}

	@Test
	public void trackEndGoesOnAsTheRepeatModeSays() {
		service.setPlaylist(playlist);
		// From index 0 with repeat off, track 1 starts; from the last index, 2, playback stops at
		// -1; ONE_TRACK replays 2; ALL_TRACKS wraps from 2 to 0.
		assertEquals("1 Playing 0", endOf(0, RepeatMode.OFF));
		assertEquals("2 Stopped -1", endOf(2, RepeatMode.OFF));
		assertEquals("2 Playing 0", endOf(2, RepeatMode.ONE_TRACK));
		send(service.getStopAction(), null);
		assertEquals("0 Playing 0", endOf(2, RepeatMode.ALL_TRACKS));
		// The mode set on the service is carried into the playlist itself.
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
	}

	@Test
	public void playAndNextFollowThePlayOrder() {
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		// Replaces the shuffled order with a fixed one: 2, 0, 1 means Track 3, then Track 1, then
		// Track 2.
		playlist.order = new int[] {2, 0, 1};
		service.setPlaylist(playlist);
		// Without a current track Play starts the first of the order.
		send(service.getPlayAction(), null);
		assertEquals("Track 3", service.getNowPlayingText());
		send(service.getNextAction(), null);
		assertEquals("Track 1", service.getNowPlayingText());
		// A natural track end also follows the order, reaching its third entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
		assertEquals("Track 2", service.getNowPlayingText());
	}

	@Test
	public void anotherPlaylistHandedOverStopsThePausedTrack() {
		service.setPlaylist(playlist);
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), null);
		// Same tracks under another id, so it counts as a different playlist.
		service.setPlaylist(new Playlist("Audio102874/test", "Other", playlist.getTracks()));
		assertEquals("Stopped", lastState());
	}

	@Test
	public void remoteTrackPlaysTheCachedFileElseStreamsUnlessOnlyOffline() throws IOException {
		String cachedUri = "http://localhost/a.mp3";
		String remoteUri = "http://localhost/b.mp3";
		File copy = new File(app.getCacheDir(), "a.mp3");
		assertTrue(copy.createNewFile());
		// Registers a local copy for the first address and marks it as cached.
		cache.setItemPath(cachedUri, copy.getPath());
		cache.setItemFlag(cachedUri, true);
		// The cached track's own address is unknown to the player: played from it, the test fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new MediaInfo(LENGTH, 0));
		// Only the second track's own address is registered, so it can only be played by
		// streaming.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(remoteUri), new MediaInfo(LENGTH, 0));
		service.setPlaylist(new Playlist("Remote/list", "Remote", Arrays.asList(
				new AudioItem(cachedUri, "A", "", TrackType.FILE), new AudioItem(remoteUri, "B", "", TrackType.FILE))));

		send(service.getPlayAction(), 0);
		assertEquals("Playing", lastState());
		assertFalse(service.isStreaming());
		send(service.getPlayAction(), 1);
		assertEquals("Playing", lastState());
		assertTrue(service.isStreaming());

		send(service.getStopAction(), null);
		// With only offline play allowed, an uncached remote track is refused instead of streamed.
		service.setOnlyOffline(true);
		send(service.getPlayAction(), 1);
		assertEquals("Stopped", lastState());
		assertEquals("Unable to play B", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}

	@Test
	public void trackThatCannotBePreparedBroadcastsError() {
		String uri = "http://localhost/broken";
		// Preparing this source throws, as a broken stream would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("broken"));
		service.setPlaylist(new Playlist("Remote/broken", "Broken", Arrays.asList(new AudioItem(uri, "Broken", "", TrackType.STREAM))));
		send(service.getPlayAction(), 0);
		assertEquals("Stopped", lastState());
		assertEquals("Unable to play Broken", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
		// A track that failed to prepare is not kept as the current one.
		assertFalse(service.hasTrack());
	}
}
