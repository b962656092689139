/*
 * Closes the progress dialog, fills the info fields from the metadata, resets the scroll and shows
 * the dialog; saveInfoToCache runs last, after the fields are filled.
 */
package com.jalnevio.zainudinmz;

final class ShowTrackInfoTask implements Runnable {
	
	final Audio102739 audio;
	final AudioItem item;
	final TrackMetadata info;
	
	ShowTrackInfoTask(Audio102739 audio, AudioItem item, TrackMetadata info)
	{
		this.audio = audio;
		this.item = item;
		this.info = info;
	}

	public final void run()
	{
		audio.removeDialog(Audio102739.GET_TRACK_INFO_DIALOG);
		audio.populateTrackInfo(item, info);
		audio.resetTrackInfoScroll();
		audio.showingTrackInfo = true;
		audio.showDialog(Audio102739.DIALOG_TRACK_INFO);
		audio.saveInfoToCache(item.getPath());
	}
}
