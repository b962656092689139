/*
 * Runnable for Audio102874. It removes dialog 3, applies the fetched metadata, resets the scroll,
 * marks the info as showing, shows dialog 2 and loads the cover for the item's key.
 */
package com.jalnevio.zainudinmz;

final class ShowPlayingTask2 implements Runnable {
    private final Audio102874 owner;
    private final AudioItem item;
    private final TrackMetadata result;

    ShowPlayingTask2(Audio102874 owner, AudioItem item, TrackMetadata result) {
        this.owner = owner;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.applyTrackInfo(item, result);

        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        owner.loadCover(item.getKey());
    }
}
