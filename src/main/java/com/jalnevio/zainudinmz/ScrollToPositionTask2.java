/*
 * Runnable that scrolls the track info view back to the player's saved vertical offset, with the
 * horizontal offset fixed at zero.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

	private final Audio102871 player;
	private final ScrollView view;

	ScrollToPositionTask2(final Audio102871 player, final ScrollView view) {
		this.player = player;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, player.trackInfoScrollY);
	}

}
