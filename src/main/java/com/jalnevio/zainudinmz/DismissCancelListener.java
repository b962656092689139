/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key, so the info dialog no longer counts as showing.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	private final Audio102871 player;

	DismissCancelListener(final Audio102871 player) {
		super();
		this.player = player;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		player.showingTrackInfo = false;
	}

}
