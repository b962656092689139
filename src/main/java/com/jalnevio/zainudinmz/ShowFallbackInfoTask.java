/*
 * Closes the progress dialog and shows the track info dialog with only the item's title and
 * description, leaving the other fields blank. Unlike ShowTrackInfoTask, it saves nothing to the
 * cache.
 */
package com.jalnevio.zainudinmz;

final class ShowFallbackInfoTask implements Runnable {

	final Audio102739 audio;
	final AudioItem item;
	
	ShowFallbackInfoTask(Audio102739 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void run()
	{
		audio.removeDialog(Audio102739.GET_TRACK_INFO_DIALOG);
		audio.clearFetchTask();
		audio.clearPendingItem();
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();
		audio.resetTrackInfoScroll();
		audio.showingTrackInfo = true;
		audio.showDialog(Audio102739.DIALOG_TRACK_INFO);
	}
}
