package com.jalnevio.zainudinmz;

/**
 * Shows dialog 2 from loaded metadata, with blank fields when the result is null.
 */
final class MetadataLoadedListener implements InfoCallback {

	final Audio102739 audio;
	final AudioItem item;
	
	MetadataLoadedListener(Audio102739 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfoLoaded(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		audio.clearMetadataTask();
		audio.infoTitle = item.getTitle();
		if (trackinfo != null) {
			audio.infoArtist = trackinfo.getArtist();
			audio.infoAlbum = trackinfo.getAlbum();
			audio.infoYear = trackinfo.getYear();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
		}
		audio.infoComment = "";
		audio.infoDescription = item.getDescription();
		audio.applyTrackInfoValues();
		audio.showingTrackInfo = true;
		audio.releaseMetadataSource();
		audio.showDialog(2);
	}
}
