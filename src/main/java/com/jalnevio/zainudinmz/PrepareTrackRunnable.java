package com.jalnevio.zainudinmz;

final class PrepareTrackRunnable implements Runnable {

    final Audio102874 player;
    final AudioItem item;

    PrepareTrackRunnable(Audio102874 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // This is the no-metadata path: title and description come from the item, and the other
        // fields are cleared so old values do not carry over.
        player.removeDialog(3);
        Audio102874.clearFetchTask(player);
        Audio102874.clearPendingItem(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio102874.resetTrackInfoScroll(player);
        player.showingTrackInfo = true;
        // Dialog 2 opens only after the fields and views are set, so it never shows values from an
        // earlier track.
        player.showDialog(2);
    }
}
