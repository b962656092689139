/*
 * Runnable that copies the audio service's position to the seek bar and time label. While playback
 * continues it posts the player's seek updater again one second later, which forms a polling loop.
 */
package com.jalnevio.zainudinmz;

final class ProgressUpdater implements Runnable {

	private final Audio102871 player;

	ProgressUpdater(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				final int currentPosition = player.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if (currentPosition != -1) {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTimeText(Audio102871.getSecondsString(currentPosition));
				}
				else {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTimeText("0:00");
				}
				if (player.audioService.isPlaying()) {
					// When the service is not playing the loop ends, and the updater has to be
					// posted again from elsewhere.
					player.seekBar.postDelayed(player.seekUpdater, 1000);
				}
			}
			else {
				Audio102871.dbg();
			}
		}
	}

}
