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
        // Dialog 3 closes first and the fields are cleared before the new values are written.
        owner.removeDialog(3);
        owner.clearTrackInfoFields();

        owner.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with only title and genre filled.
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

        // Views are updated before the dialog opens so it never shows stale fields.
        owner.updateTrackInfoViews();
        owner.trackInfoShowing = true;
        owner.resetTrackInfoScroll();
        owner.showDialog(2);
    }
}
