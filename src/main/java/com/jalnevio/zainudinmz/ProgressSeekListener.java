/*
 * Turns user drags on the seek bar into seeks on the playback service and moves the time label to
 * match; changes made by code and an unbound service are ignored.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio102742 activity;

    ProgressSeekListener(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking starts
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || activity.service == null) {
            return;
        }
        // When this playlist is not playing the seek is skipped, yet the label still follows the
        // thumb.
        if (activity.isPlayingPlaylist()) {
            activity.service.seekTo(progress);
        }
        activity.setCurrentTimeText(Audio102742.formatTime(progress));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed when tracking stops
    }
}
