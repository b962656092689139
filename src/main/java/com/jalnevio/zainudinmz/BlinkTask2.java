/*
 * Runnable that flips the player's time view between visible and invisible on each run, so
 * repeated runs make it blink.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class BlinkTask2 implements Runnable {

	private final Audio102871 player;

	BlinkTask2(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.timeCurrentView != null) {
			if (player.showTimeOnBlink) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after use, so the next run applies the opposite state; a null
			// view leaves the flag unchanged.
			player.showTimeOnBlink = !player.showTimeOnBlink;
		}
	}

}
