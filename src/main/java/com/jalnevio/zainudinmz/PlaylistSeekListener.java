/*
 * Forwards the user's seek-bar drags to the audio service and updates the time label. fromUser
 * filters out programmatic changes, so the progress updater's setProgress does not trigger a seek.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class PlaylistSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio102875 player;

    PlaylistSeekListener(Audio102875 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            // The label follows the drag even when the player is not playing its playlist, but the
            // service seeks only when it is.
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(progress);
            player.setCurrentTime(Audio102875.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
