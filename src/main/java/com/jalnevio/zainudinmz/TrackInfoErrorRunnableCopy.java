package com.jalnevio.zainudinmz;

import android.widget.Toast;

/**
 * Closes GET_TRACK_INFO_DIALOG and tells the user the track info could not be fetched.
 */
final class TrackInfoErrorRunnableCopy implements Runnable
{
    final Audio102870 audio;
  TrackInfoErrorRunnableCopy(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(Audio102870.GET_TRACK_INFO_DIALOG);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
