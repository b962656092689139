/*
 * Receives loaded info for one item, closes the loading dialog, fills the activity's track info
 * fields and opens the info dialog.
 */
package com.jalnevio.zainudinmz;

final class TrackInfoCallback implements InfoCallback {

    final Audio102742 activity;
    final AudioItem item;

    TrackInfoCallback(Audio102742 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(Audio102742.GET_TRACK_INFO_DIALOG);
        activity.clearTrackInfoLoading();

        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty while title and description still come
        // from the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked on both paths, even when trackInfo arrives.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // Fields are bound to the views before showDialog, so the dialog opens with the new
        // values.
        activity.bindTrackInfoViews();

        activity.showingTrackInfo = true;
        activity.resetTrackInfoScroll();
        activity.showDialog(Audio102742.DIALOG_TRACK_INFO);
    }
}
