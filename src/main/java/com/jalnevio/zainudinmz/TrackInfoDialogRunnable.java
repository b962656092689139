/*
 * Closes the loading dialog, clears the loading state and scroll, then writes the item's title and
 * description with artist, album, year and shoutcast blank.
 */
package com.jalnevio.zainudinmz;

/**
 * Shows the info dialog with only the item's title and description when no extra data is loaded.
 */
final class TrackInfoDialogRunnable implements Runnable {

    final Audio102742 activity;
    final AudioItem item;

    TrackInfoDialogRunnable(Audio102742 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio102742.GET_TRACK_INFO_DIALOG);
        activity.clearTrackInfoLoading();
        activity.resetTrackInfoScroll();

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // Binding comes before showDialog so the dialog opens with these values, and the showing
        // flag is set just before it opens.
        activity.bindTrackInfoViews();

        activity.showingTrackInfo = true;
        activity.showDialog(Audio102742.DIALOG_TRACK_INFO);
    }
}
