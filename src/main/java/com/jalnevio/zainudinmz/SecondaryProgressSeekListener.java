/*
 * Applies user drags on the second screen's seek bar as seeks on its audio service and mirrors the
 * position in the time label; changes made by code and an unbound service are ignored.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class SecondaryProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio102869 activity;

    SecondaryProgressSeekListener(Audio102869 activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking starts
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || activity.audioService == null) {
            return;
        }
        // Without playback from this playlist the seek is skipped, but the label still moves.
        if (activity.isPlayingPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        activity.setCurrentTime(Audio102869.formatTime(progress));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking stops
    }
}
