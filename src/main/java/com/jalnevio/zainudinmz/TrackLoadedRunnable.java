package com.jalnevio.zainudinmz;

/**
 * Shows the info dialog for a loaded item on the second player screen and sets its title.
 */
final class TrackLoadedRunnable implements Runnable {
    
    final Audio102869 activity;
    final AudioItem item;
    final TrackMetadata result;
    
    TrackLoadedRunnable(Audio102869 host, AudioItem audioItem, TrackMetadata metadata) {
        activity = host;
        item = audioItem;
        result = metadata;
    }
    
    @Override
    public void run() {
        activity.removeDialog(3);
        activity.showTrackInfo(item, result);
        activity.bindTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The title shown is the item's file name.
        activity.setTrackTitle(item.getFileName());
    }
}
