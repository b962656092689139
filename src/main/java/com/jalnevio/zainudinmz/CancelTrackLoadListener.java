/*
 * Dialog cancel listener that cancels the running track-info task, clears the fetch task and
 * pending item, and removes the loading dialog. Nothing happens when no task is set.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {

	private final Audio102871 player;

	CancelTrackLoadListener(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		if (player.infoTask != null) {
			player.infoTask.cancel(true);
			player.clearFetchTask();
			player.clearPendingItem();
			player.removeDialog(Audio102871.GET_TRACK_INFO_DIALOG);
		}
	}

}
