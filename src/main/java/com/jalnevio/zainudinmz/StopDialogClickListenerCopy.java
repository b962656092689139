/*
 * Dialog button listener for Audio102870 that sets showingTrackInfo to false whichever button is
 * pressed; which goes unused.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class StopDialogClickListenerCopy implements android.content.DialogInterface.OnClickListener
{
    final Audio102870 audio;
  StopDialogClickListenerCopy(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
