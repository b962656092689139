/*
 * Runs MetadataTask, StreamInfoTask and MetadataTask2 against inputs supplied by Robolectric's
 * shadow metadata retriever or a loopback HTTP server, and checks what reaches their callbacks.
 * Tags are registered on the shadow under the same data source the loader opens, so the loader
 * sees them only if it reads that exact source. The status-page tests serve a body at /7.html and
 * give MetadataTask2 a stream address on the same port. The finish helper blocks on the background
 * result and then idles the main looper so the callback is delivered.
 */
package com.jalnevio.zainudinmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Track info through its loaders: an asset's tags and a live stream's status page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {

	/**
	 * Set by serve and stopped after each test. A test that serves twice must stop its first
	 * server itself, because the field then holds only the second.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Waits for the task's background work, then runs its onPostExecute on the main looper. */
	private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// get waits up to ten seconds for the background work and throws TimeoutException past
		// that. onPostExecute is posted to the main looper, so idling it is what delivers the
		// result.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves body at /7.html with the given HTTP status; returns a stream address on that server. */
	private String serve(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port. The handler answers with the given status and
		// the body's UTF-8 byte length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	/** Records what MetadataTask2 reports, in order. */
	private static final class Recorder implements PlaybackCallback2 {
		/**
		 * Holds TrackMetadata objects from onMetadata and "code url" strings from onError, in
		 * arrival order. The methods are synchronized so that appends from the task's threads do
		 * not interleave.
		 */
		final List<Object> calls = new ArrayList<>();

		@Override
		public synchronized void onMetadata(TrackMetadata metadata) {
			calls.add(metadata);
		}

		@Override
		public synchronized void onError(String url, int code) {
			calls.add(code + " " + url);
		}
	}

	@Test
	public void assetTagsAreReadThroughMetadataTask() throws Exception {
		// As Audio102871 does for an asset track: the file under the playlist folder, opened as a descriptor.
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio102871/track1.wav");
		// Built from the same descriptor, offset and length the task gets from afd, so the tags
		// registered under this source are the ones the task reads.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Track One");
		// No artist tag: the album artist stands in; no year tag: the year reads empty.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
		TrackInfo[] loaded = new TrackInfo[1];
		// A one-element array lets the lambda store the loaded info for the assertions below.
		MetadataTask task = new MetadataTask(info -> loaded[0] = info);
		task.execute(afd);
		finish(task);

		assertEquals("The Band", loaded[0].getArtist());
		assertEquals("First Album", loaded[0].getAlbum());
		// A missing year tag reads as the empty string, not null.
		assertEquals("", loaded[0].getYear());
	}

	@Test
	public void remoteFileTagsAreReadThroughStreamInfoTask() throws Exception {
		// No server listens at this address. The tags come only from the shadow retriever,
		// registered under this URL with an empty header map.
		String url = "http://127.0.0.1:1/track.mp3";
		DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		TrackInfo[] loaded = new TrackInfo[1];
		StreamInfoTask task = new StreamInfoTask(info -> loaded[0] = info);
		task.execute(url);
		finish(task);

		assertEquals("Singer", loaded[0].getArtist());
		assertEquals("1999", loaded[0].getYear());
	}

	@Test
	public void streamStatusPageIsReadThroughMetadataTask2() throws Exception {
		// The comma-separated fields map in order to current listeners 12, stream status 1, peak
		// 30, maximum 100, unique 9 and bitrate 128. The rest of the body is the song title, so
		// its own comma keeps "Singer - Song, Live" whole.
		String url = serve(200, "<html><body>12,1,30,100,9,128,Singer - Song, Live</body></html>");
		Recorder recorder = new Recorder();
		MetadataTask2 task = new MetadataTask2(recorder);
		task.execute(url);
		finish(task);

		// Exactly one callback arrives, and it is metadata rather than an error.
		assertEquals(1, recorder.calls.size());
		TrackMetadata status = (TrackMetadata) recorder.calls.get(0);
		assertEquals(12, status.getCurrentListeners());
		assertEquals(1, status.getStreamStatus());
		assertEquals(30, status.getPeakListeners());
		assertEquals(100, status.getMaxListeners());
		assertEquals(9, status.getUniqueListeners());
		assertEquals(128, status.getBitrate());
		assertEquals("Singer - Song, Live", status.getSongTitle());
	}

	@Test
	public void pageThatIsNotAStatusPageIsReportedAndGivesEmptyStatus() throws Exception {
		String url = serve(200, "<html><body><h1>Welcome</h1></body></html>");
		Recorder recorder = new Recorder();
		MetadataTask2 task = new MetadataTask2(recorder);
		task.execute(url);
		finish(task);
		// The screens record the address for -3 and -1, then show the dialog without stream status.
		assertEquals("-3 " + url, recorder.calls.get(0));
		assertSame(TrackMetadata.empty(), recorder.calls.get(1));

		// The first server is stopped here because serve overwrites the field, and stopServer
		// would then stop only the second.
		server.stop(0);
		url = serve(404, "Not Found");
		recorder = new Recorder();
		task = new MetadataTask2(recorder);
		task.execute(url);
		finish(task);
		// A 404 reply reports -1 with the address, followed by the same shared empty metadata.
		assertEquals("-1 " + url, recorder.calls.get(0));
		assertSame(TrackMetadata.empty(), recorder.calls.get(1));
	}
}
