package com.jalnevio.zainudinmz;

/**
 * Fills the track info fields from a loaded result and opens dialog 2.
 */
final class TrackInfoCallback2 implements InfoCallback
{
    final Audio102869 audio;
    final AudioItem item;
  TrackInfoCallback2(Audio102869 audio1, AudioItem audioitem)
  {
    audio = audio1;
    item = audioitem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackinfo)
  {
    // Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
    audio.removeDialog(3);
    Audio102869.clearTrackInfo(audio);
    audio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with artist, album and year set to empty strings.
    if (trackinfo != null)
    {
      audio.trackInfoArtist = trackinfo.getArtist();
      audio.trackInfoAlbum = trackinfo.getAlbum();
      audio.trackInfoYear = trackinfo.getYear();
    } else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    // Title and description always come from the playlist item, not from the loaded result.
    audio.trackInfoDescription = item.getDescription();
    Audio102869.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    Audio102869.updateTrackInfoState(audio);
    audio.showDialog(2);
  }
}
