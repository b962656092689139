/*
 * Error path for a track-info fetch: it closes the loading dialog and shows a long toast saying
 * the info is unavailable.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    final Audio102869 audio;
  TrackInfoErrorRunnable2(Audio102869 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(Audio102869.GET_TRACK_INFO_DIALOG);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
