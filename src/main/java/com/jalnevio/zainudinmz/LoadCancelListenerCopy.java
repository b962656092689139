/*
 * Cancel listener for Audio102870 that only sets showingTrackInfo to false; nothing else is
 * dismissed or cleared.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class LoadCancelListenerCopy implements android.content.DialogInterface.OnCancelListener
{
    final Audio102870 audio;
  LoadCancelListenerCopy(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    audio.showingTrackInfo = false;
  }
}
