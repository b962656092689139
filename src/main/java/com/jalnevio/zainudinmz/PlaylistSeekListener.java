package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class PlaylistSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio102875 player;

    PlaylistSeekListener(Audio102875 audio102875) {
        player = audio102875;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        // Only user drags seek, so the updater's own setProgress calls never cause a seek back
        // into the service.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTime(Audio102875.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
