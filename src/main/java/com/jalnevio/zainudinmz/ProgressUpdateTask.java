package com.jalnevio.zainudinmz;

final class ProgressUpdateTask implements Runnable {
	
	final Audio102739 audio;
	
	ProgressUpdateTask(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int i = audio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (i != -1) {
					audio.seekBar.setProgress(i);
					audio.setTimeText(Audio102739.formatTime(i));
				} else {
					audio.seekBar.setProgress(i);
					String s = "0:00";
					audio.setTimeText(s);
				}
				boolean flag = audio.audioService.isPlaying();
				if (flag) {
					// Reschedules itself each second only while playing, so updates stop when
					// playback stops.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			} else {
				Audio102739.logState();
			}
		}
	}
}
