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

	StreamInfoTask(InfoCallback infocallback)
	{
		listener = infocallback;
	}

	protected final TrackInfo doInBackground(String... as)
	{
		TrackInfo trackinfo = TrackInfo.empty();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(as[0], new HashMap<String, String>());
			trackinfo = MetadataTask.readTags(retriever);
		} catch (RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}
		return trackinfo;
	}

	protected final void onCancelled()
	{
		listener = null;
	}

	protected final void onPostExecute(TrackInfo trackinfo)
	{
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(trackinfo);
		}
	}
}
