/*
 * Callback for one audio item that replaces the loading dialog with the track info dialog once
 * track info arrives. Title and description come from the item; artist, album and year come from
 * the loaded info.
 */
package com.jalnevio.zainudinmz;

final class TrackInfoLoadedCallback implements InfoCallback {

	private final Audio102871 player;
	private final AudioItem item;

	TrackInfoLoadedCallback(final Audio102871 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onTrackInfoLoaded(final TrackInfo trackInfo) {
		player.removeDialog(Audio102871.GET_TRACK_INFO_DIALOG);
		player.clearPendingItem();
		player.trackInfoTitle = item.getTitle();
		// A null result blanks these fields so values from an earlier track do not remain.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.getArtist();
			player.trackInfoAlbum = trackInfo.getAlbum();
			player.trackInfoYear = trackInfo.getYear();
		}
		else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// The shoutcast text is always empty on this path.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.resetTrackInfoScroll();
		player.showingTrackInfo = true;
		// The fetch task is cleared only after all fields are filled, just before the dialog is
		// shown.
		player.clearFetchTask();
		player.showDialog(Audio102871.DIALOG_TRACK_INFO);
	}

}
