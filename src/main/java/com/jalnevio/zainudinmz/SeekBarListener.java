package com.jalnevio.zainudinmz;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	final Audio102739 audio;
	
	SeekBarListener(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// Only user drags seek; progress set from code reports flag false and is ignored here.
		if (flag && audio.audioService != null) {
			if (audio.canSeek()) {
				audio.audioService.seekTo(i);
			}
			// The time label follows the drag even when the track cannot seek.
			audio.setTimeText(Audio102739.formatTime(i));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
