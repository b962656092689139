/*
 * On cancelling the track-info loading dialog, stops the running fetch and clears the fetch and
 * pending-item state.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class CancelLoadListener implements android.content.DialogInterface.OnCancelListener
{
    final Audio102869 audio;
  CancelLoadListener(Audio102869 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no fetch task nothing is cleared and the dialog is not removed here.
    if (audio.fetchTask != null)
    {
      audio.fetchTask.cancel(true);
      Audio102869.clearFetchTask(audio);
      Audio102869.clearPendingItem(audio);
      audio.removeDialog(Audio102869.GET_TRACK_INFO_DIALOG);
    }
  }
}
