package com.jalnevio.zainudinmz;

final class ShowPlayingTask implements Runnable {
    private final Audio102873 owner;
    private final AudioItem item;
    private final TrackMetadata result;

    ShowPlayingTask(Audio102873 owner, AudioItem item, TrackMetadata result) {
        this.owner = owner;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown with the fetched metadata.
        owner.removeDialog(3);
        owner.applyTrackInfo(item, result);

        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        owner.showDialog(2);
        // The cover loads last, after the dialog is already up.
        owner.loadCover(item.getKey());
    }
}
