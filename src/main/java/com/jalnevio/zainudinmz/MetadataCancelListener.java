/*
 * Cancelling the dialog stops the metadata task with interruption, clears the pending item and
 * fetch task, and removes the progress dialog; with no task, nothing happens.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class MetadataCancelListener implements android.content.DialogInterface.OnCancelListener {

	final Audio102739 audio;
	
	MetadataCancelListener(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.clearPendingItem();
			audio.clearFetchTask();
			audio.removeDialog(Audio102739.GET_TRACK_INFO_DIALOG);
		}
	}
}
