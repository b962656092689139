package com.jalnevio.zainudinmz;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tag metadata from an asset in the background and reports a TrackInfo to the listener.
 */
public final class MetadataTask extends AsyncTask implements FetchTask {

	private InfoCallback listener;
	
	public MetadataTask(InfoCallback infocallback)
	{
		listener = infocallback;
	}

	private static TrackInfo extractMetadata(AssetFileDescriptor... as)
	{
		TrackInfo trackinfo = TrackInfo.empty();
		// Only the first descriptor is read; a null one yields the empty TrackInfo.
		if (as[0] == null) {
			return trackinfo;
		}
		MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
		AssetFileDescriptor assetfiledescriptor = as[0];
		try {
			mediametadataretriever.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
			trackinfo = readTags(mediametadataretriever);
		} catch (IllegalArgumentException illegalargumentexception) {
			illegalargumentexception.printStackTrace();
		} catch (RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		} finally {
			// Always released, even on failure, to free the retriever's native resources.
			try { mediametadataretriever.release(); } catch (java.io.IOException ioexception) { ioexception.printStackTrace(); }
		}
		return trackinfo;
	}

	/**
	 * The tags of the retriever's data source; StreamInfoTask reads a remote track's tags with it too.
	 */
	static TrackInfo readTags(MediaMetadataRetriever mediametadataretriever)
	{
		// Keys are MediaMetadataRetriever.METADATA_KEY_* values
		MetadataBuilder metadatanullchecker = (new MetadataBuilder()).setTitle(mediametadataretriever.extractMetadata(7));
		String s;
		// Falls back to the key 13 value when key 2 gives no artist.
		if (mediametadataretriever.extractMetadata(2) != null) {
			s = mediametadataretriever.extractMetadata(2);
		} else {
			s = mediametadataretriever.extractMetadata(13);
		}
		return metadatanullchecker.setArtist(s).setAlbum(mediametadataretriever.extractMetadata(1)).setYear(mediametadataretriever.extractMetadata(8)).setDuration(mediametadataretriever.extractMetadata(9)).setGenre(mediametadataretriever.extractMetadata(6)).build();
	}

	protected final Object doInBackground(Object aobj[])
	{
		return extractMetadata((AssetFileDescriptor)aobj[0]);
	}

	protected final void onCancelled()
	{
		// Dropping the listener stops any late result from being delivered after cancellation.
		listener = null;
	}

	protected final void onPostExecute(Object obj)
	{
		TrackInfo trackinfo = (TrackInfo)obj;
		if (!isCancelled() && listener != null) {
			listener.onTrackInfoLoaded(trackinfo);
		}
	}
}
