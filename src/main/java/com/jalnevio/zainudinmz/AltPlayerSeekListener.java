/*
 * Seek bar listener that reacts only to changes made by the user while an audio service is set,
 * seeking the service and updating the time label.
 */
package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class AltPlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final Audio102872 player;

	AltPlayerSeekListener(final Audio102872 player) {
		this.player = player;
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser && player.audioService != null) {
			// The service seeks only when it is playing this player's playlist; the label follows
			// the drag either way.
			if (player.isCurrentPlaylistPlaying()) player.audioService.seekTo(progress);
			player.setCurrentTime(Audio102872.getSecondsString(progress));
		}
	}

}
