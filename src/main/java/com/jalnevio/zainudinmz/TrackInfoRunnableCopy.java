package com.jalnevio.zainudinmz;

/**
 * Shows dialog 2 with only the item's title and genre, leaving the other fields empty.
 */
final class TrackInfoRunnableCopy implements Runnable
{
    final Audio102870 audio;
    final AudioItem item;
  TrackInfoRunnableCopy(Audio102870 audio1, AudioItem audioitem)
  {
    audio = audio1;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    Audio102870.clearTrackInfo(audio);
    // Here the state update runs before the fields are filled, unlike the loaded-result callback.
    Audio102870.updateTrackInfoState(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getGenre();
    Audio102870.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
