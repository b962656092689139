/*
 * Runnable for Audio102873 that shows the track-info dialog using only data the item carries.
 * Title and genre come from the item; artist, album, year and shoutcast are blank.
 */
package com.jalnevio.zainudinmz;

final class ShowTrackInfoTask22 implements Runnable {
    private final Audio102873 owner;
    private final AudioItem item;

    ShowTrackInfoTask22(Audio102873 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(Audio102873.GET_TRACK_INFO_DIALOG);
        owner.clearTrackInfoFields();
        owner.resetTrackInfoScroll();

        owner.trackInfoTitle = item.getTitle();
        // Unknown fields are set to empty strings rather than null.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoGenre = item.getGenre();

        owner.updateTrackInfoViews();
        // The flag is set before showDialog so that it reads true while the dialog is open.
        owner.trackInfoShowing = true;
        owner.showDialog(Audio102873.DIALOG_TRACK_INFO);
    }
}
