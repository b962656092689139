package com.jalnevio.zainudinmz;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset from its address and reports a TrackInfo to the
 * listener, the empty one when they cannot be read.
 */
final class StreamInfoTask extends AsyncTask<String, Void, TrackInfo> implements FetchTask {

	private InfoCallback listener;

	StreamInfoTask(InfoCallback listener)
	{
		this.listener = listener;
	}

	protected final TrackInfo doInBackground(String... urls)
	{
		TrackInfo info = TrackInfo.empty();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The headers overload lets the retriever open a network address rather than only a
			// local path.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			info = MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Released in finally so the retriever is freed after a failure too.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	protected final void onCancelled()
	{
		listener = null;
	}

	protected final void onPostExecute(TrackInfo info)
	{
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(info);
		}
	}
}
