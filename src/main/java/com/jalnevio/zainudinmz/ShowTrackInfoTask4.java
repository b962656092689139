/*
 * Runnable for Audio102872 that shows the track-info dialog from the item alone. It keeps title
 * and genre and blanks artist, album, year and shoutcast.
 */
package com.jalnevio.zainudinmz;

final class ShowTrackInfoTask4 implements Runnable {
    private final Audio102872 owner;
    private final AudioItem item;

    ShowTrackInfoTask4(Audio102872 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(Audio102872.GET_TRACK_INFO_DIALOG);
        // The loading state is cleared before the new fields are written.
        owner.clearTrackInfoLoading();
        owner.resetTrackInfoScroll();

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoGenre = item.getGenre();

        owner.updateTrackInfoViews();
        // Set before showing; the reset listeners set it back to false on close.
        owner.trackInfoShowing = true;
        owner.showDialog(Audio102872.DIALOG_TRACK_INFO);
    }
}
