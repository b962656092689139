/*
 * Seek bar listener for Audio102873 that acts only on user drags. It seeks the audio service when
 * the screen's playlist is the one playing, and updates the time label either way.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio102873 owner;

    SeekBarChangeListener(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by ProgressUpdateTask2, arrives with fromUser false and
        // never triggers a seek.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek is made.
            owner.setCurrentTime(Audio102873.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed
    }
}
