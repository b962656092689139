/*
 * Tests one screen's playlist manager intent service and, for error and cancel paths, the managers
 * of eight other screens. A subclass appends a list track that points at a loopback M3U served in
 * setUp, so EXPAND has to resolve a remote list into tracks. onHandleIntent is called directly, so
 * each action finishes synchronously, and its outcome is read from the broadcasts, the saved JSON
 * file, the static current playlist and the stored status. EXPAND works on the current playlist
 * set in expand(), and LOAD reads the file that EXPAND saved under the FILENAME extra.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Through Audio102871's manager: expand (with a list served on loopback), save, load, cancel. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	private static final String P = "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.";
	private static final String X = "com.jalnevio.zainudinmz.PlaylistManager.extra.";
	private static final String FILE = "Audio102871_playlist.json";
	private static final String SOURCE = "Audio102871/playlist_549961_454869_102871";
	/**
	 * Activity class the expander records as the playlist's screen.
	 */
	private static final String SCREEN = "com.jalnevio.zainudinmz.Audio102871";

	/** The shipped track arrays with one "list" track added, since shipped arrays name no address. */
	public static class ListManager extends Audio102871_PlaylistManager {
		/**
		 * Static because Robolectric constructs the service; it is set in every setUp before the
		 * build, so a test that changes it does not affect the next one.
		 */
		static String listUrl;

		@Override
		public Resources getResources() {
			Resources base = super.getResources();
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					String[] a = super.getStringArray(id);
					// Every array grows by one, so they stay the same length: the file array gets
					// the list address, the type array gets "list", and titles and descriptions
					// get "From the list".
					String extra = id == R.array.Audio102871_track_files ? listUrl
							: id == R.array.Audio102871_track_types ? "list" : "From the list";
					String[] b = Arrays.copyOf(a, a.length + 1);
					b[a.length] = extra;
					return b;
				}
			};
		}
	}

	private HttpServer server;
	private Application app;
	private ListManager manager;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", exchange -> {
			// Two entries: an absolute live address with duration -1, and a relative song2.mp3 of
			// 61 seconds; the body is built on each request from the bound port.
			byte[] body = ("#EXTM3U\n#EXTINF:-1,Live One\nhttp://127.0.0.1:" + server.getAddress().getPort()
					+ "/live\n\n#EXTINF:61,Song Two\nsong2.mp3\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// Only /list.m3u has a context, so any other path gets a 404.
		ListManager.listUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
		app = RuntimeEnvironment.getApplication();
		// Built and created only; the tests hand intents to onHandleIntent themselves.
		manager = Robolectric.buildService(ListManager.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Intent action(String name) {
		Intent intent = new Intent(P + "action." + name);
		intent.putExtra(X + "FILENAME", FILE);
		return intent;
	}

	private Intent expand() {
		// Sets the playlist that EXPAND works on, built from the source id and screen before the
		// resource arrays are added.
		Audio102871_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
				.setSource(SOURCE).setActivityClassName(SCREEN).build());
		Intent intent = action("EXPAND");
		intent.putExtra(X + "FILES_RES_ID", R.array.Audio102871_track_files);
		intent.putExtra(X + "TITLES_RES_ID", R.array.Audio102871_track_titles);
		intent.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio102871_track_descriptions);
		intent.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio102871_track_types);
		// Makes a successful expand write FILE and broadcast PLAYLIST_SAVED after
		// PLAYLIST_EXPANDED.
		intent.putExtra(X + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	private Intent load(long maxAge) {
		Intent intent = action("LOAD");
		// In milliseconds; the tests pass 86400000, which is 24 hours, and 0.
		intent.putExtra(X + "MAX_AGE_MILLISECS", maxAge);
		return intent;
	}

	/** The last broadcast sent, which must be the named one; returns it. */
	private Intent lastBroadcast(String name) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the final broadcast is checked, so the test fails if anything was sent after the
		// expected one.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(P + "broadcast." + name, last.getAction());
		return last;
	}

	private PlaylistStatus status() {
		return Audio102871_PlaylistManager.readStatus(app);
	}

	@Test
	public void expandsSavesAndLoadsThePlaylist() throws Exception {
		manager.onHandleIntent(expand());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The save broadcast comes last, so the expanded one is second from the end.
		assertEquals(P + "broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(SOURCE, sent.get(sent.size() - 2).getStringExtra(X + "PLAYLIST_ID"));
		lastBroadcast("PLAYLIST_SAVED");
		assertEquals(PlaylistStatus.SAVED, status());

		Playlist expanded = Audio102871_PlaylistManager.getCurrentPlaylist();
		// 5 is the three shipped tracks plus the two list entries: items 0 to 2 are shipped, 3 and
		// 4 come from the M3U, and the list track itself is not kept.
		assertEquals(5, expanded.size());
		// The folder is the part of SOURCE before the slash.
		assertEquals("Audio102871", expanded.getFolder());
		assertTrue(expanded.getItem(0).isAsset());
		AudioItem live = expanded.getItem(3);
		assertEquals("Live One", live.getTitle());
		// The EXTINF duration of -1 marks a live stream.
		assertTrue(live.getTrackType().isLiveStream());
		AudioItem song = expanded.getItem(4);
		// song2.mp3 is resolved against the list's address, taking the place of list.m3u.
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/song2.mp3", song.getUri());
		assertTrue(song.isCacheable() && song.isRemote());

		// Cleared so that the playlist checked next can only have come from the file.
		Audio102871_PlaylistManager.setCurrentPlaylist(null);
		manager.onHandleIntent(load(86400000L));
		lastBroadcast("PLAYLIST_LOADED");
		// The file was just saved, so it is well within 24 hours and counts as FRESH.
		assertEquals(PlaylistStatus.FRESH, status());
		Playlist loaded = Audio102871_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals(5, loaded.size());
		for (int i = 0; i < 5; i++) {
			assertTrue(loaded.getItem(i).isSameItem(expanded.getItem(i)));
			assertEquals(expanded.getItem(i).getTitle(), loaded.getItem(i).getTitle());
		}
	}

	@Test
	public void missingStaleAndBrokenFilesAreNotLoaded() throws Exception {
		manager.onHandleIntent(load(86400000L));
		assertEquals("NOT_FOUND", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));

		manager.onHandleIntent(expand());
		File file = app.getFileStreamPath(FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Backdates the saved timestamp by 25 hours, one hour past the 24-hour limit used next.
		json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		manager.onHandleIntent(load(86400000L));
		assertEquals("STALE", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
		assertEquals(PlaylistStatus.STALE, status());
		// An age of 0 accepts any age.
		manager.onHandleIntent(load(0));
		lastBroadcast("PLAYLIST_LOADED");

		// Corrupts the file, so it fails to parse even with no age limit.
		Files.write(file.toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
		manager.onHandleIntent(load(0));
		assertEquals("ERROR_LOADING", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_LOADING, status());
	}

	@Test
	public void failedListFetchIsAnExpandError() {
		// There is no context at /missing.m3u, so fetching the list gets a 404.
		ListManager.listUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.m3u";
		manager.onHandleIntent(expand());
		assertEquals("ERROR_EXPANDING", lastBroadcast("ERROR").getStringExtra(X + "STATUS"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		// Nothing is saved, despite SAVE_AFTER_EXPANDING.
		assertFalse(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void cancelStopsLaterWork() {
		// The cancel is delivered through onStartCommand, not onHandleIntent, and both actions
		// handled after it are refused.
		manager.onStartCommand(new Intent(P + "action.CANCEL"), 0, 1);
		manager.onHandleIntent(load(0));
		assertEquals("CANCELLED_LOADING", lastBroadcast("ERROR").getStringExtra(X + "STATUS"));
		shadowOf(app).clearBroadcastIntents();
		manager.onHandleIntent(expand());
		// One broadcast only: the cancelled expand sends neither EXPANDED nor SAVED.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast("ERROR").getStringExtra(X + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertFalse(app.getFileStreamPath(FILE).exists());

		PlaylistExpander expander = new PlaylistExpander("A/b", "t")
				.addTracks(new String[] {ListManager.listUrl}, new String[] {"l"}, new String[] {"d"}, new String[] {"list"});
		expander.cancel();
		assertNull(expander.build());
		assertTrue(expander.isCancelled());
	}

	/** The other screens' managers: a file that does not parse is ERROR_LOADING; an early cancel is one error. */
	@Test
	@SuppressWarnings("unchecked")
	public void otherManagersReportBrokenFilesAndEarlyCancels() throws Exception {
		// One corrupt file serves every manager, since each LOAD names the same file.
		Files.write(app.getFileStreamPath(FILE).toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
		for (String screen : new String[] {"102739", "102742", "102869", "102870", "102872", "102873", "102874", "102875"}) {
			// Each screen's actions, broadcasts and preferences share this prefix, while extras
			// keep the common prefix X.
			String prefix = "com.jalnevio.zainudinmz.Audio" + screen + ".PlaylistManager";
			Class<IntentService> type = (Class<IntentService>) Class.forName("com.jalnevio.zainudinmz.Audio" + screen + "_PlaylistManager");
			IntentService service = Robolectric.buildService(type).create().get();
			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			// Reached through reflection because only the class name is known here.
			handle.setAccessible(true);
			handle.invoke(service, new Intent(prefix + ".action.LOAD").putExtra(X + "FILENAME", FILE));
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(screen, prefix + ".broadcast.PLAYLIST_NOT_LOADED", sent.get(sent.size() - 1).getAction());
			assertEquals(screen, "ERROR_LOADING", sent.get(sent.size() - 1).getStringExtra(X + "STATUS"));

			Field current = type.getDeclaredField("currentPlaylist");
			current.setAccessible(true);
			// A static field, hence the null target; EXPAND then has a playlist to work on.
			current.set(null, new Playlist("Audio" + screen + "/list", "t", new ArrayList<AudioItem>()));
			service.onStartCommand(new Intent(prefix + ".action.CANCEL"), 0, 1);
			shadowOf(app).clearBroadcastIntents();
			// This EXPAND carries no FILENAME or array extras; only its cancelled outcome is
			// checked.
			handle.invoke(service, new Intent(prefix + ".action.EXPAND"));
			sent = shadowOf(app).getBroadcastIntents();
			assertEquals(screen, 1, sent.size());
			assertEquals(screen, "CANCELLED_EXPANDING", sent.get(0).getStringExtra(X + "STATUS"));
			// The status is kept in the shared preferences named by the prefix, under the key
			// STATUS.
			assertEquals(screen, "CANCELLED_EXPANDING", app.getSharedPreferences(prefix, 0).getString("STATUS", null));
		}
	}
}
