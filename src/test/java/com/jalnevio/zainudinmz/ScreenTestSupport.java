package com.jalnevio.zainudinmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** What the playlist screens' tests share: the host's player and services, and the user's taps on a screen. */
class ScreenTestSupport {

	/**
	 * Runs the main looper's queued work, so that posted callbacks and results land before the
	 * next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shipped asset track as the phone's player and tag reader know it: by its offset in the package. */
	static DataSource asset(Context app, String screen, int track) throws IOException {
		// The try closes the descriptor once its start offset and length are read into the source
		// key.
		try (AssetFileDescriptor file = app.getAssets().openFd(screen + "/track" + track + ".wav")) {
			return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		}
	}

	/** Gives the screen's asset tracks 1..count this length and tags (artist + track number); a null tag is left out. */
	static void tracks(Context app, String screen, int count, int length, String artist, String album, String year) throws IOException {
		// Keys descriptor sources by offset alone, so the key built here matches the one the app
		// builds from its own descriptor for the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (int i = 1; i <= count; i++) {
			DataSource source = asset(app, screen, i);
			ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(length, 0));
			if (artist != null) {
				// The artist gets the track number appended: track 2 of artist "A" reads "A2".
				ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist + i);
			}
			if (album != null) {
				ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
			}
			if (year != null) {
				ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
			}
		}
	}

	/** The real AudioCacheService and AudioService as the services the screen binds to; the player service. */
	static AudioService bindServices(Application app) {
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		Intent cacheIntent = new Intent(app, AudioCacheService.class);
		// The cache service is bound by its intent and the audio service by component name, so
		// screen binds reach these two instances.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent, cacheIntent.getComponent(), cache.onBind(cacheIntent));
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		return audio;
	}

	/**
	 * Runs one started service as the phone would: the class that the intent names, the screen's manager through the
	 * test's subclass; the cache service's bind intents are left alone.
	 */
	static void start(AudioService audio, Intent intent, Class<? extends IntentService> listManager) {
		Class<?> service;
		try {
			service = Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// listManager is the test's subclass, and an intent naming its superclass runs that
		// subclass instead. Other IntentServices run as named. Any other service, the cache
		// service among them, is skipped.
		if (service == AudioService.class) {
			audio.onStartCommand(intent, 0, 1);
		} else if (service == listManager.getSuperclass()) {
			Robolectric.buildIntentService(listManager, intent).create().handleIntent();
		} else if (IntentService.class.isAssignableFrom(service)) {
			Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
		}
	}

	/** Runs each service started so far, the main looper after each. */
	static void runStartedServices(Application app, AudioService audio, Class<? extends IntentService> listManager) {
		// Drains started services until none remain. A service started while another runs is
		// picked up by the same loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
			start(audio, intent, listManager);
		}
	}

	/** Long-presses a row: its context menu. */
	static AlertDialog longPress(ListView list, int position) {
		// getChildAt counts laid-out rows, so position is a child index, not an adapter position.
		list.getChildAt(position).performLongClick();
		// This is whichever dialog opened last, so it is only the menu if the long press opened
		// one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static List<String> titles(AlertDialog menu) {
		ListView items = menu.getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItemAtPosition(i).toString());
		}
		return titles;
	}

	/** Clicks the menu's item with this title; false when it has none. */
	static boolean pick(AlertDialog menu, String title) {
		// Titles match exactly; of equal titles, the first is clicked.
		int item = titles(menu).indexOf(title);
		if (item >= 0) {
			shadowOf(menu).clickOnItem(item);
		}
		return item >= 0;
	}

	/** Whether the view or one inside it matches. */
	static boolean any(View view, Predicate<View> match) {
		if (match.test(view)) {
			return true;
		}
		// Depth-first, stopping at the first match; a view that is not a ViewGroup has no children
		// to search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (any(((ViewGroup) view).getChildAt(i), match)) {
				return true;
			}
		}
		return false;
	}

	/** The refresh item's spinner, as the action bar shows it (a seek bar is no spinner). */
	static boolean spinning(View view) {
		// isShown also requires every ancestor to be visible, so a spinner inside a hidden action
		// view does not count.
		return any(view, v -> v instanceof ProgressBar && !(v instanceof SeekBar) && v.isShown());
	}

	/** A started loopback server that serves this playlist at /list.m3u, counting the fetches. */
	static HttpServer listServer(String m3u, AtomicInteger fetches) throws IOException {
		// Port 0 lets the system pick a free port, which listUrl reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", exchange -> {
			fetches.incrementAndGet();
			// Content-Length is the UTF-8 byte count, which differs from the string length for
			// non-ASCII text.
			byte[] body = m3u.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static HttpServer listServer(String m3u) throws IOException {
		return listServer(m3u, new AtomicInteger());
	}

	static String listUrl(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
	}

	/**
	 * Test stand-in: the shipped arrays with one "list" track (at url) added, since shipped tracks name no address;
	 * the other arrays get "more". With tracksOnly, arrays not named like the files array are left as they are.
	 */
	static Resources withList(Resources base, int files, int types, String url, String more, boolean tracksOnly) {
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				String[] a = super.getStringArray(id);
				// With tracksOnly, only arrays whose entry name starts with the files array's name
				// minus a trailing "files" are extended: for "abcfiles", "abctitles" gets "more"
				// and "xyztitles" stays.
				if (tracksOnly && !getResourceEntryName(id).startsWith(getResourceEntryName(files).replaceAll("files$", ""))) {
					return a;
				}
				String[] b = Arrays.copyOf(a, a.length + 1);
				// The extra entry goes last, so the list track follows every shipped track, at
				// index a.length.
				b[a.length] = id == files ? url : id == types ? "list" : more;
				return b;
			}
		};
	}
}
