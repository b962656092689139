/*
 * Exercises the audio cache service end to end against a loopback HTTP server that serves a fixed
 * 20000-byte track, the same bytes typed as HTML, and a copy that stalls halfway. Each test binds
 * the service so it can call it directly, then sends it action intents. command drains the
 * services those intents start, running each as an IntentService on the test thread and idling the
 * main looper so broadcasts land before the assertions. Results are read from the service's
 * getters and from the broadcasts it sent. The release latch is shared by the stalling handler,
 * the cancel test and tearDown.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The offline cache through AudioCacheService's actions, with a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of every extra key; the action and broadcast prefixes are spelled out where they are
	 * used.
	 */
	private static final String X = "com.jalnevio.zainudinmz.extra.";
	private static final String CACHE_FILE = "Audio102871_cache.dat";
	/**
	 * Filled in setUp with the repeating pattern i mod 256, so a byte-for-byte compare catches a
	 * shifted or truncated copy.
	 */
	private static final byte[] TRACK = new byte[20000];

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts only /track.mp3 requests, to prove that a cached track is not fetched again.
	 */
	private final AtomicInteger trackRequests = new AtomicInteger();
	/**
	 * Holds the slow handler halfway; counted down by the cancel test or by tearDown, so no
	 * handler thread is left waiting.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0; i < TRACK.length; i++) TRACK[i] = (byte) i;
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path without a context, such as /missing.mp3, is answered 404 by the server.
		server.createContext("/track.mp3", ex -> { trackRequests.incrementAndGet(); send(ex, "audio/mpeg", false); });
		server.createContext("/page.mp3", ex -> send(ex, "text/html; charset=utf-8", false));
		server.createContext("/slow.mp3", ex -> send(ex, "audio/mpeg", true));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Frees a slow handler that is still waiting before the server stops, so it does not sit
		// out its ten-second wait.
		release.countDown();
		server.stop(0);
	}

	/** Sends the track; a slow answer holds its second half until the test releases it. */
	private void send(HttpExchange ex, String type, boolean slow) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The full length of 20000 is declared up front, so the client sees the whole size even
		// while a slow answer is stalled after 10000 bytes.
		ex.sendResponseHeaders(200, TRACK.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(TRACK, 0, TRACK.length / 2);
			out.flush();
			// Waits at most ten seconds; if the latch is never released, the second half is sent
			// anyway.
			if (slow) release.await(10, TimeUnit.SECONDS);
			out.write(TRACK, TRACK.length / 2, TRACK.length / 2);
		} catch (InterruptedException e) {
			// An interrupted wait fails the exchange as an I/O error, the only checked exception
			// the handler may throw.
			throw new IOException(e);
		}
	}

	/** Creates the service and takes it through its binder, as the screens' connections do. */
	private static AudioCacheService bound(ServiceController<AudioCacheService> controller) {
		// create() runs here, so callers must not create the controller again; getService on the
		// returned binder yields the instance the controller created.
		return (AudioCacheService) ((ServiceBinder) controller.create().get().onBind(new Intent())).getService();
	}

	private void command(ServiceController<AudioCacheService> controller, String action, String extra, String value) {
		Intent intent = new Intent("com.jalnevio.zainudinmz.AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(X + extra, value);
		controller.withIntent(intent).startCommand(0, 1);
		// Drains whatever the command started, so its result is visible when command returns.
		runStartedServices();
	}

	/** Runs the IntentServices started meanwhile as the system would, delivering their broadcasts. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void runStartedServices() {
		// Runs work posted to the main thread first, such as services started from callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class type = Class.forName(started.getComponent().getClassName());
				// Each started intent is handled to completion on the test thread by a fresh
				// instance: create, handle, destroy.
				Robolectric.buildIntentService((Class<IntentService>) type, started).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Idling after each one may start further services, which the loop then picks up in
			// turn.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Keeps the last match, so repeated broadcasts of one action report the newest.
			if (("com.jalnevio.zainudinmz.AudioCache.broadcast." + action).equals(intent.getAction())) found = intent;
		}
		assertNotNull(action + " broadcast", found);
		return found;
	}

	@Test
	public void downloadedTrackOutlivesTheServiceUntilDeleted() throws Exception {
		// Any AsyncTask started from here on runs inline on the thread that executes it, so the
		// download finishes within command.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String uri = base + "/track.mp3";
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class);
		AudioCacheService service = bound(first);
		command(first, "LOAD_CACHE", "FILENAME", CACHE_FILE);
		command(first, "DOWNLOAD", "FROM_URI", uri);

		assertEquals(CacheState.DOWNLOADED, service.getItemStatus(uri));
		assertTrue(service.isCached(uri));
		File file = new File(service.getItemPath(uri));
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		assertEquals(uri, lastBroadcast("DOWNLOADED").getStringExtra(X + "FROM_URI"));

		service.savePosition(uri, 42000);
		command(first, "SAVE_CACHE", "FILENAME", CACHE_FILE);
		assertEquals(CACHE_FILE, lastBroadcast("SAVED").getStringExtra(X + "FILENAME"));
		// Destroying may start services; they are drained before the second instance is built.
		first.destroy();
		runStartedServices();

		ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class);
		service = bound(second);
		// A new instance does not know the track until the cache file is loaded, so the state
		// survives only through SAVE_CACHE and LOAD_CACHE.
		assertFalse(service.hasItem(uri));
		command(second, "LOAD_CACHE", "FILENAME", CACHE_FILE);
		assertTrue(service.isCached(uri));
		assertEquals(file.getPath(), service.getItemPath(uri));
		assertEquals(42000, service.getItem(uri).position);

		// Asked again, the track is found in the cache and not fetched a second time.
		command(second, "DOWNLOAD", "FROM_URI", uri);
		assertEquals(file.getPath(), lastBroadcast("ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
		// Still the single request made by the first download.
		assertEquals(1, trackRequests.get());

		command(second, "DELETE", "FROM_URI", uri);
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		assertEquals(CacheState.READY, service.getItemStatus(uri));
		assertEquals(uri, lastBroadcast("DELETED").getStringExtra(X + "FROM_URI"));
	}

	@Test
	public void failedDownloadLeavesTheItemInErrorAndSaysSo() {
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class);
		AudioCacheService service = bound(controller);
		command(controller, "LOAD_CACHE", "FILENAME", CACHE_FILE);
		// A missing file answers 404; an HTML page is refused rather than saved as audio.
		for (String uri : new String[] {base + "/missing.mp3", base + "/page.mp3"}) {
			command(controller, "DOWNLOAD", "FROM_URI", uri);
			assertEquals(uri, CacheState.ERROR, service.getItemStatus(uri));
			assertFalse(service.isCached(uri));
			// A failed download leaves no file at the path the item was given.
			assertFalse(new File(service.getItemPath(uri)).exists());
			// In the second pass the page's ERROR is the newest, so each check reads the broadcast
			// for its own uri.
			Intent error = lastBroadcast("ERROR");
			assertEquals(uri, error.getStringExtra(X + "FILE"));
			assertNotNull(error.getStringExtra(X + "ERROR_MESSAGE"));
		}
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String uri = base + "/slow.mp3";
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class);
		AudioCacheService service = bound(controller);
		command(controller, "LOAD_CACHE", "FILENAME", CACHE_FILE);
		// download is called directly so that the started FileDownloader intent can be run by
		// hand; command would block on the stalled answer.
		assertTrue(service.download(uri, false, false));
		Intent download = shadowOf(app).getNextStartedService();
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
		// The worker blocks inside the stalled response while the test thread keeps control.
		Thread worker = new Thread(() -> downloader.onHandleIntent(download));
		worker.start();
		// Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper so status
		// updates posted there are applied.
		for (int i = 0; i < 1000 && service.getItemStatus(uri) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheState.DOWNLOADING, service.getItemStatus(uri));

		// setQueued starts another intent for the downloader; passing it to the same instance
		// through onStartCommand, with start id 2, makes it reach the instance whose download is
		// running.
		service.setQueued(uri, false, false);
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// Released only after the cancel is delivered, so the transfer is still open when it is
		// cancelled.
		release.countDown();
		// The join is bounded, so a download that ignores the cancel cannot hang the test.
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.CANCELLED, service.getItemStatus(uri));
		assertFalse(new File(service.getItemPath(uri)).exists());
	}
}
