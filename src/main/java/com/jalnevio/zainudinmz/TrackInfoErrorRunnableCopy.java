package com.jalnevio.zainudinmz;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class TrackInfoErrorRunnableCopy implements Runnable
{
    final Audio102870 audio;
  TrackInfoErrorRunnableCopy(Audio102870 audio1)
  {
    audio = audio1;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    // The duration argument 1 is Toast.LENGTH_LONG.
    Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
  }
}
