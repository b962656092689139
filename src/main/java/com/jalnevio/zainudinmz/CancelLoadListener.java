package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops a pending fetch and clears its partial state.
 */
final class CancelLoadListener implements android.content.DialogInterface.OnCancelListener
{
    final Audio102869 audio;
  CancelLoadListener(Audio102869 audio1)
  {
    audio = audio1;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    // With no fetch task nothing happens, and dialog 3 is left for the system to dismiss.
    if (audio.fetchTask != null)
    {
      // true lets AsyncTask interrupt the worker thread if it has already started.
      audio.fetchTask.cancel(true);
      Audio102869.updateTrackInfoState(audio);
      Audio102869.clearTrackInfo(audio);
      audio.removeDialog(3);
    }
  }
}
