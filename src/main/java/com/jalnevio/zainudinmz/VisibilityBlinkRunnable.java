/*
 * Each run makes the current-time label visible or invisible from showTimeOnBlink, then inverts
 * the flag so the next run does the opposite.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {

    final Audio102874 player;

    VisibilityBlinkRunnable(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            // INVISIBLE keeps the label's layout space while it is hidden.
            if (player.showTimeOnBlink)
                player.currentTimeView.setVisibility(View.VISIBLE);
            else
                player.currentTimeView.setVisibility(View.INVISIBLE);
            // Example: after a visible step, the flag is false, so the following run hides the
            // label; with no view, the flag stays unchanged.
            player.showTimeOnBlink = !player.showTimeOnBlink;
        }
    }
}
