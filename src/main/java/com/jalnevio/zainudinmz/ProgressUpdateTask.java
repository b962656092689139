/*
 * Updates the seek bar and the time text from the service position. When the position is -1, the
 * text reads "0:00". It posts audio.progressUpdater again after 1000 ms only while playing, so
 * updates stop once playback stops.
 */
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
				int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setTimeText(Audio102739.formatTime(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setTimeText("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			} else {
				Audio102739.dbg();
			}
		}
	}
}
