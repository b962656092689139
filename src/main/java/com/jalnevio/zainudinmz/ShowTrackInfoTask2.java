/*
 * Follows the same sequence as ShowTrackInfoTask but for Audio102742, where applyTrackInfoValues
 * takes the place of resetting the scroll before the dialog is shown.
 */
package com.jalnevio.zainudinmz;

final class ShowTrackInfoTask2 implements Runnable {
	
	final Audio102742 audio;
	final AudioItem item;
	final TrackMetadata info;
	
	ShowTrackInfoTask2(Audio102742 audio, AudioItem item, TrackMetadata info)
	{
		this.audio = audio;
		this.item = item;
		this.info = info;
	}

	public final void run()
	{
		audio.removeDialog(Audio102742.GET_TRACK_INFO_DIALOG);
		audio.populateTrackInfo(item, info);
		audio.applyTrackInfoValues();
		audio.showingTrackInfo = true;
		audio.showDialog(Audio102742.DIALOG_TRACK_INFO);
		audio.saveInfoToCache(item.getPath());
	}
}
