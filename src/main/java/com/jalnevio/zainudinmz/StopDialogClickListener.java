/*
 * Dialog button listener that, for any button pressed, only sets audio.showingTrackInfo to false;
 * the which argument is ignored.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class StopDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final Audio102869 audio;
  StopDialogClickListener(Audio102869 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
