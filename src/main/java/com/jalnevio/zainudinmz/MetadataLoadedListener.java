/*
 * Closes the progress dialog, fills audio's info fields from the loaded track info and the item,
 * and then shows the track info dialog.
 */
package com.jalnevio.zainudinmz;

final class MetadataLoadedListener implements InfoCallback {

	final Audio102739 audio;
	final AudioItem item;
	
	MetadataLoadedListener(Audio102739 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfoLoaded(TrackInfo trackInfo)
	{
		audio.removeDialog(Audio102739.GET_TRACK_INFO_DIALOG);
		audio.clearFetchTask();
		audio.infoTitle = item.getTitle();
		// Null info leaves artist, album and year as empty strings, so only the title and
		// description show.
		if (trackInfo != null) {
			audio.infoArtist = trackInfo.getArtist();
			audio.infoAlbum = trackInfo.getAlbum();
			audio.infoYear = trackInfo.getYear();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();
		audio.resetTrackInfoScroll();
		audio.showingTrackInfo = true;
		audio.clearPendingItem();
		audio.showDialog(Audio102739.DIALOG_TRACK_INFO);
	}
}
