/*
 * Runnable for Audio102873 that replaces the loading dialog with the track-info dialog, filled
 * from fetched metadata. It then starts loading the cover for the item's key.
 */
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
        // GET_TRACK_INFO_DIALOG is removed before DIALOG_TRACK_INFO is shown with the fetched metadata.
        owner.removeDialog(Audio102873.GET_TRACK_INFO_DIALOG);
        owner.applyTrackInfo(item, result);

        owner.updateTrackInfoViews();
        // The flag is set before showDialog. The reset listeners clear it when the dialog is
        // closed.
        owner.trackInfoShowing = true;
        owner.showDialog(Audio102873.DIALOG_TRACK_INFO);
        owner.loadCover(item.getKey());
    }
}
