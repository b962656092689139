package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

/**
 * Cancelling GET_TRACK_INFO_DIALOG stops a pending fetch and clears its partial state.
 */
final class CancelLoadListenerCopy implements android.content.DialogInterface.OnCancelListener
{
    final Audio102870 audio;
  CancelLoadListenerCopy(Audio102870 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no fetch task nothing happens, and GET_TRACK_INFO_DIALOG is left for the system to dismiss.
    if (audio.fetchTask != null)
    {
      // true lets AsyncTask interrupt the worker thread if it has already started.
      audio.fetchTask.cancel(true);
      Audio102870.clearFetchTask(audio);
      Audio102870.clearPendingItem(audio);
      audio.removeDialog(Audio102870.GET_TRACK_INFO_DIALOG);
    }
  }
}
