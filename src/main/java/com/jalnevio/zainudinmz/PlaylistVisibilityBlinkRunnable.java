/*
 * Shows or hides the current-time label on each run, using showTimeOnBlink as the next state to
 * apply.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class PlaylistVisibilityBlinkRunnable implements Runnable {

    final Audio102875 player;

    PlaylistVisibilityBlinkRunnable(Audio102875 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            // Each run flips the state once.
            if (player.showTimeOnBlink)
                player.currentTimeView.setVisibility(View.VISIBLE);
            else
                player.currentTimeView.setVisibility(View.INVISIBLE);
            // Example: with the flag true, the label shows and the flag becomes false, so the next
            // run hides it; with no view, the flag does not change.
            player.showTimeOnBlink = !player.showTimeOnBlink;
        }
    }
}
