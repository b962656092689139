/*
 * Clears the player's showingTrackInfo flag on a click of any dialog button; the button index is
 * ignored.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	private final Audio102871 player;

	DismissClickListener(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		player.showingTrackInfo = false;
	}

}
