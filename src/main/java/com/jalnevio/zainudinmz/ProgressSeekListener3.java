package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio102874 player;

    ProgressSeekListener3(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            // The label is updated even when no seek happens, so the thumb position still shows a
            // time while this playlist is not the one playing.
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTime(Audio102874.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {  }
}
