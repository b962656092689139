/*
 * Reads the service position into the seek bar and time label. It reposts the player's
 * progressUpdater every 1000 ms only while the service reports playing, so the cycle ends by
 * itself after a stop or pause.
 */
package com.jalnevio.zainudinmz;

final class ProgressUpdateRunnable3 implements Runnable {

    final Audio102874 player;

    ProgressUpdateRunnable3(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int progress = player.audioService.getPosition();
                player.seekBar.setProgress(progress);
                // -1 is shown as "0:00" instead of being formatted; setProgress still receives -1.
                if (progress != -1)
                    player.setCurrentTime(Audio102874.formatTime(progress));
                else
                    player.setCurrentTime("0:00");
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            } else
                Audio102874.dbg();
        }
    }
}
