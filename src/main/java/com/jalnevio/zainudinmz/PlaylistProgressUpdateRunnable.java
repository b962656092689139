/*
 * Copies the audio service's position into the seek bar and the elapsed-time label. While the
 * service is playing, it reposts the player's progressUpdater one second later, so updates stop
 * once playback stops or pauses.
 */
package com.jalnevio.zainudinmz;

final class PlaylistProgressUpdateRunnable implements Runnable {

    final Audio102875 player;

    PlaylistProgressUpdateRunnable(Audio102875 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int progress = player.audioService.getPosition();
                player.seekBar.setProgress(progress);
                // A position of -1 shows "0:00" rather than a formatted -1, although the bar
                // itself still receives -1.
                if (progress != -1)
                    player.setCurrentTime(Audio102875.formatTime(progress));
                else
                    player.setCurrentTime("0:00");
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            } else
                Audio102875.dbg();
        }
    }
}
