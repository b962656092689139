package com.jalnevio.zainudinmz;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other fields empty.
 */
final class TrackInfoRunnable implements Runnable
{
    final Audio102869 audio;
    final AudioItem item;
  TrackInfoRunnable(Audio102869 audio1, AudioItem audioitem)
  {
    audio = audio1;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    Audio102869.clearTrackInfo(audio);
    // Here the state update runs before the fields are filled, unlike the loaded-result callback.
    Audio102869.updateTrackInfoState(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio102869.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
