/*
 * Listener for Audio102872 that turns a finished track-info lookup into field values and shows the
 * info dialog. Item title and genre are always used. Artist, album and year come from the result,
 * or are empty when it is null.
 */
package com.jalnevio.zainudinmz;

final class TrackInfoCallback3 implements TrackInfoListener {
    private final Audio102872 owner;
    private final AudioItem item;

    TrackInfoCallback3(Audio102872 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(Audio102872.GET_TRACK_INFO_DIALOG);
        // Loading state is cleared before any field is written.
        owner.clearTrackInfoLoading();

        owner.trackInfoTitle = item.getTitle();

        // A null result blanks artist, album and year but still shows the dialog.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoGenre = item.getGenre();

        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        // Scroll is reset just before showDialog.
        owner.resetTrackInfoScroll();
        owner.showDialog(Audio102872.DIALOG_TRACK_INFO);
    }
}
