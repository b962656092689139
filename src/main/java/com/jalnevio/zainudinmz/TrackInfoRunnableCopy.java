package com.jalnevio.zainudinmz;

/**
 * Shows DIALOG_TRACK_INFO with only the item's title and genre, leaving the other fields empty.
 */
final class TrackInfoRunnableCopy implements Runnable
{
    final Audio102870 audio;
    final AudioItem item;
  TrackInfoRunnableCopy(Audio102870 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(Audio102870.GET_TRACK_INFO_DIALOG);
    Audio102870.clearPendingItem(audio);
    // Here fetchTask is cleared before the fields are filled, unlike the loaded-result callback.
    Audio102870.clearFetchTask(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getGenre();
    Audio102870.resetTrackInfoScroll(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(Audio102870.DIALOG_TRACK_INFO);
  }
}
