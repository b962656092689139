package com.jalnevio.zainudinmz;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page (Shoutcast's /7.html: "current
 * listeners,stream status,peak,max,unique,bitrate,song title" in the body) and reports it to the
 * listener. A page that cannot be read is reported as -1, one that is no status page as -3, and
 * both then deliver TrackMetadata.empty().
 */
final class MetadataTask2 extends AsyncTask<String, Void, TrackMetadata> implements FetchTask {

	private PlaybackCallback2 listener;

	MetadataTask2(PlaybackCallback2 listener)
	{
		this.listener = listener;
	}

	/**
	 * Runs on the background thread, so onError does too. A cancelled task returns the empty
	 * metadata without reporting.
	 */
	private TrackMetadata fail(String url, int code)
	{
		if (!isCancelled()) {
			listener.onError(url, code);
		}
		return TrackMetadata.empty();
	}

	protected final TrackMetadata doInBackground(String... urls)
	{
		String url = urls[0];
		StringBuilder page = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(new URL(url), "/7.html").openConnection();
			// The server sends the status page, not the stream, only to a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return fail(url, -1);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				for (String line; (line = reader.readLine()) != null; ) {
					// Lines are joined without breaks, so the body must fit on one line.
					page.append(line);
				}
				reader.close();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return fail(url, -1);
		}
		String body = page.toString();
		int start = body.toLowerCase().indexOf("<body>");
		// The search starts at the opening tag, so the closing tag found is one that follows it.
		int end = body.toLowerCase().indexOf("</body>", start);
		if (start < 0 || end < start) {
			return fail(url, -3);
		}
		// The song title is last and may hold commas itself.
		String[] fields = body.substring(start + 6, end).split(",", 7);
		// Six numbers come first, then the title. For example, "12,1,40,500,9,128,Artist - Song,
		// Live" gives the title "Artist - Song, Live".
		if (fields.length < 7) {
			return fail(url, -3);
		}
		try {
			return new TrackMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
					Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		} catch (NumberFormatException e) {
			return fail(url, -3);
		}
	}

	protected final void onCancelled()
	{
		// With no listener, a result that arrives after cancel is dropped.
		listener = null;
	}

	protected final void onPostExecute(TrackMetadata metadata)
	{
		if (!isCancelled() && listener != null) {
			listener.onMetadata(metadata);
		}
	}
}
