package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio102739 audio;
	
	SeekBarListener(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags seek; progress set from code reports fromUser false and is ignored here.
		if (fromUser && audio.audioService != null) {
			if (audio.canSeek()) {
				audio.audioService.seekTo(progress);
			}
			// The time label follows the drag even when the track cannot seek.
			audio.setTimeText(Audio102739.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
