/*
 * Displays fetched metadata: it removes dialog 3, fills the track fields through showMetadata,
 * resets the scroll, marks the info as showing and opens dialog 2. Only then does it start a
 * metadata load for the item's URL.
 */
package com.jalnevio.zainudinmz;

final class TrackReadyRunnable implements Runnable {

    final Audio102875 player;
    final AudioItem item;
    final TrackMetadata result;

    TrackReadyRunnable(Audio102875 player, AudioItem item, TrackMetadata result) {
        this.player = player;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio102875.showMetadata(player, item, result);
        Audio102875.resetTrackInfoScroll(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        Audio102875.startMetadataLoad(player, item.getUrl());
    }
}
