package com.jalnevio.zainudinmz;

final class PlaylistVisibilityBlinkRunnable implements Runnable {

    final Audio102875 player;

    PlaylistVisibilityBlinkRunnable(Audio102875 audio102875) {
        player = audio102875;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null) {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE; each run flips the state once.
            if (player.dialogShowing)
                player.currentTimeView.setVisibility(0);
            else
                player.currentTimeView.setVisibility(4);
            player.dialogShowing = !player.dialogShowing;
        }
    }
}
