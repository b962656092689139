/*
 * Runnable that flips the player's current-time view between visible and invisible on each run, so
 * repeated runs make it blink.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class AltBlinkTask implements Runnable {

	private final Audio102872 player;

	AltBlinkTask(final Audio102872 player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.currentTimeView != null) {
			if (player.showTimeOnBlink) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after use, so the next run applies the opposite state; a null
			// view leaves the flag unchanged.
			player.showTimeOnBlink = !player.showTimeOnBlink;
		}
	}

}
