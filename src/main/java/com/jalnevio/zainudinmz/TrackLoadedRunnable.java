/*
 * For the second audio screen, it closes the loading dialog, applies the item and its metadata as
 * track info, resets the scroll, marks the info as showing and opens the dialog.
 */
package com.jalnevio.zainudinmz;

final class TrackLoadedRunnable implements Runnable {
    
    final Audio102869 activity;
    final AudioItem item;
    final TrackMetadata metadata;
    
    TrackLoadedRunnable(Audio102869 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
    public void run() {
        activity.removeDialog(Audio102869.GET_TRACK_INFO_DIALOG);
        activity.setTrackInfo(item, metadata);
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio102869.DIALOG_TRACK_INFO);
        // The title comes from the item's file name and is set after the dialog is requested.
        activity.setTrackTitle(item.getFileName());
    }
}
