/*
 * Runnable that replaces the loading dialog with the track info dialog for an item, using only its
 * title and description. Artist, album, year and shoutcast fields are blanked so values from an
 * earlier track are not shown.
 */
package com.jalnevio.zainudinmz;

final class ShowInfoDialogTask implements Runnable {

	private final Audio102871 player;
	private final AudioItem item;

	ShowInfoDialogTask(final Audio102871 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void run() {
		player.removeDialog(Audio102871.GET_TRACK_INFO_DIALOG);
		player.clearPendingItem();
		player.clearFetchTask();
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.resetTrackInfoScroll();
		// The flag is set before the dialog is requested.
		player.showingTrackInfo = true;
		player.showDialog(Audio102871.DIALOG_TRACK_INFO);
	}

}
