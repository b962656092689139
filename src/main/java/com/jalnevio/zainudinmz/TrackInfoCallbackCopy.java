package com.jalnevio.zainudinmz;

/**
 * Fills the track info fields from a loaded result and opens DIALOG_TRACK_INFO.
 */
final class TrackInfoCallbackCopy implements InfoCallback
{
    final Audio102870 audio;
    final AudioItem item;
  TrackInfoCallbackCopy(Audio102870 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    // GET_TRACK_INFO_DIALOG is removed before DIALOG_TRACK_INFO is shown, so they are never up together.
    audio.removeDialog(Audio102870.GET_TRACK_INFO_DIALOG);
    Audio102870.clearPendingItem(audio);
    audio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with artist, album and year set to empty strings.
    if (trackInfo != null)
    {
      audio.trackInfoArtist = trackInfo.getArtist();
      audio.trackInfoAlbum = trackInfo.getAlbum();
      audio.trackInfoYear = trackInfo.getYear();
    } else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    // Title and genre always come from the playlist item, not from the loaded result.
    audio.trackInfoGenre = item.getGenre();
    Audio102870.resetTrackInfoScroll(audio);
    audio.showingTrackInfo = true;
    Audio102870.clearFetchTask(audio);
    audio.showDialog(Audio102870.DIALOG_TRACK_INFO);
  }
}
