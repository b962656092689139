package com.jalnevio.zainudinmz;

/**
 * Shows dialog 2 with only the item's title and description, leaving the other fields empty.
 */
final class TrackInfoRunnable implements Runnable
{
    final Audio102869 audio;
    final AudioItem item;
  TrackInfoRunnable(Audio102869 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(Audio102869.GET_TRACK_INFO_DIALOG);
    Audio102869.clearPendingItem(audio);
    // Here the fetch task is cleared before the fields are filled, unlike the loaded-result callback.
    Audio102869.clearFetchTask(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio102869.resetTrackInfoScroll(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(Audio102869.DIALOG_TRACK_INFO);
  }
}
