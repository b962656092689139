package com.jalnevio.zainudinmz;

/**
 * Same steps as ShowTrackInfoTask but for Audio102742: swap dialog 3 for 2 and cache the info.
 */
final class ShowTrackInfoTask2 implements Runnable {
	
	final Audio102742 audio;
	final AudioItem item;
	final TrackMetadata info;
	
	ShowTrackInfoTask2(Audio102742 audio, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		this.audio = audio;
		this.item = audioitem;
		this.info = trackmetadata;
	}

	public final void run()
	{
		audio.removeDialog(3);
		audio.populateTrackInfo(item, info);
		audio.applyTrackInfoValues();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.saveInfoToCache(item.getPath());
	}
}
