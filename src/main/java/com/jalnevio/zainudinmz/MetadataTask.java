/*
 * Reads tags from an AssetFileDescriptor on a background thread with MediaMetadataRetriever, then
 * hands the TrackInfo to the listener on the UI thread. If the task was cancelled, or the listener
 * was cleared, no delivery happens. Any failure yields an empty TrackInfo rather than null.
 */
package com.jalnevio.zainudinmz;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements FetchTask {

	private InfoCallback listener;
	
	public MetadataTask(InfoCallback listener)
	{
		this.listener = listener;
	}

	/**
	 * A null first descriptor returns the empty info without creating a retriever, and the
	 * retriever is always released in finally.
	 */
	private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors)
	{
		TrackInfo info = TrackInfo.empty();
		if (descriptors[0] == null) {
			return info;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		AssetFileDescriptor descriptor = descriptors[0];
		try {
			// Only the descriptor's byte range is read, from its start offset for its length, so a
			// track packed inside a larger file reads just its own slice.
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			info = readTags(retriever);
		} catch (IllegalArgumentException e) {
			// Both catch branches leave info as the empty TrackInfo.
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
		}
		return info;
	}

	/**
	 * The tags of the retriever's data source; StreamInfoTask reads a remote track's tags with it too.
	 */
	static TrackInfo readTags(MediaMetadataRetriever retriever)
	{
		// Keys are MediaMetadataRetriever.METADATA_KEY_* values
		MetadataBuilder builder = (new MetadataBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
		String artist;
		// Falls back to the album artist when the artist key gives none.
		if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
			artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		} else {
			artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		}
		// Album, year, duration and genre are passed to the builder as the raw strings the
		// retriever returns.
		return builder.setArtist(artist).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
	}

	protected final Object doInBackground(Object params[])
	{
		// The caller must pass an AssetFileDescriptor, or null, as the first execute argument; any
		// other type fails the cast.
		return extractMetadata((AssetFileDescriptor)params[0]);
	}

	protected final void onCancelled()
	{
		// Dropping the listener on cancel lets the null check in onPostExecute skip delivery as
		// well.
		listener = null;
	}

	protected final void onPostExecute(Object result)
	{
		TrackInfo info = (TrackInfo)result;
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(info);
		}
	}
}
