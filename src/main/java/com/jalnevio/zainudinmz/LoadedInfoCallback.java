package com.jalnevio.zainudinmz;

final class LoadedInfoCallback implements InfoCallback {

    final Audio102874 player;
    final AudioItem item;

    LoadedInfoCallback(Audio102874 audio102874, AudioItem audioitem) {
        player = audio102874;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        // Dialog 3 is the loading dialog and is removed before dialog 2 shows the info, so they
        // are never on screen together.
        player.removeDialog(3);
        Audio102874.clearInfoLoadState(player);
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year instead of stale
        // values from an earlier track.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio102874.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        // The pending load is cancelled only after the views are filled, so the data shown is the
        // data just received.
        Audio102874.cancelPendingInfoLoad(player);
        player.showDialog(2);
    }
}
