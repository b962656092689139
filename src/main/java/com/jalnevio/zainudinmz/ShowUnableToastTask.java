/*
 * Runnable that removes the loading dialog and shows a long toast saying the track info could not
 * be fetched, with the player as the context.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class ShowUnableToastTask implements Runnable {

	private final Audio102871 player;

	ShowUnableToastTask(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.removeDialog(Audio102871.GET_TRACK_INFO_DIALOG);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
