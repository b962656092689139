package com.jalnevio.zainudinmz;

final class VisibilityBlinkRunnable implements Runnable {

    final Audio102874 player;

    VisibilityBlinkRunnable(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void run() {
        // Each run flips visibility once, so the time label blinks only while this runnable is
        // posted again and again.
        if (player.currentTimeView != null) {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, which keeps the label's layout space
            // while it is hidden.
            if (player.dialogShowing)
                player.currentTimeView.setVisibility(0);
            else
                player.currentTimeView.setVisibility(4);
            player.dialogShowing = !player.dialogShowing;
        }
    }
}
