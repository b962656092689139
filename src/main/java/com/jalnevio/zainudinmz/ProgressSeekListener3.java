/*
 * Sends the user's seek-bar drags to the audio service and keeps the time label in step. Checking
 * fromUser means the bar updates made by the progress runnable never cause a seek.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio102874 player;

    ProgressSeekListener3(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            // The label updates on every drag, but the service seeks only while the player is
            // playing its playlist.
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(progress);
            player.setCurrentTime(Audio102874.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {  }
}
