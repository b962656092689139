/*
 * Runs when track info has loaded: it removes dialog 3, clears the fetch task, fills the player's
 * track-info fields from the item and the loaded info, and opens dialog 2.
 */
package com.jalnevio.zainudinmz;

final class LoadedInfoCallback implements InfoCallback {

    final Audio102874 player;
    final AudioItem item;

    LoadedInfoCallback(Audio102874 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio102874.clearFetchTask(player);
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast is always cleared on this path.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio102874.resetTrackInfoScroll(player);
        // Set before showDialog(2); the dialog's cancel and click listeners set it back to false.
        player.showingTrackInfo = true;
        Audio102874.clearPendingItem(player);
        player.showDialog(2);
    }
}
