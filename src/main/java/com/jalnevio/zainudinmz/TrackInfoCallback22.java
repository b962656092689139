/*
 * Listener for Audio102873 that fills the track-info fields when a lookup finishes, then opens the
 * info dialog. Title and genre always come from the item. Artist, album and year come from the
 * result.
 */
package com.jalnevio.zainudinmz;

final class TrackInfoCallback22 implements TrackInfoListener {
    private final Audio102873 owner;
    private final AudioItem item;

    TrackInfoCallback22(Audio102873 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        // GET_TRACK_INFO_DIALOG closes first and the fields are cleared before the new values are written.
        owner.removeDialog(Audio102873.GET_TRACK_INFO_DIALOG);
        owner.clearTrackInfoFields();

        owner.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog. In that case artist, album and year are empty
        // strings, so only title and genre show.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is blanked in both branches.
        owner.trackInfoShoutcast = "";
        owner.trackInfoGenre = item.getGenre();

        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        // The scroll reset comes after the flag is set and before the dialog is shown.
        owner.resetTrackInfoScroll();
        owner.showDialog(Audio102873.DIALOG_TRACK_INFO);
    }
}
