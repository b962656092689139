/*
 * Callback for a finished track-info load: it closes the loading dialog, copies the result into
 * the screen's trackInfo fields and opens DIALOG_TRACK_INFO.
 */
package com.jalnevio.zainudinmz;

final class TrackInfoCallback2 implements InfoCallback
{
    final Audio102869 audio;
    final AudioItem item;
  TrackInfoCallback2(Audio102869 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    audio.removeDialog(Audio102869.GET_TRACK_INFO_DIALOG);
    Audio102869.clearPendingItem(audio);
    audio.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year as empty strings rather than null.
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
    // Title and description always come from the playlist item, not from the loaded result.
    audio.trackInfoDescription = item.getDescription();
    Audio102869.resetTrackInfoScroll(audio);
    audio.showingTrackInfo = true;
    // The fetch task is cleared only after the fields are set, just before the dialog opens.
    Audio102869.clearFetchTask(audio);
    audio.showDialog(Audio102869.DIALOG_TRACK_INFO);
  }
}
