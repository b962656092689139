package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled by back or an outside touch.
 */
final class LoadCancelListenerCopy implements android.content.DialogInterface.OnCancelListener
{
    final Audio102870 audio;
  LoadCancelListenerCopy(Audio102870 audio1)
  {
    audio = audio1;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    audio.showingTrackInfo = false;
  }
}
