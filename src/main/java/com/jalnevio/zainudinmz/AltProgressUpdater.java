/*
 * Runnable that copies the audio service's position to the seek bar and time label. While playback
 * continues it posts the player's progress ticker again one second later, which forms a polling
 * loop.
 */
package com.jalnevio.zainudinmz;

final class AltProgressUpdater implements Runnable {

	private final Audio102872 player;

	AltProgressUpdater(final Audio102872 player) {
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
					player.setCurrentTime(Audio102872.getSecondsString(currentPosition));
				}
				else {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTime("0:00");
				}
				if (player.audioService.isPlaying()) {
					// When the service is not playing the loop ends, and the ticker has to be
					// posted again from elsewhere.
					player.seekBar.postDelayed(player.progressTicker, 1000);
				}
			}
			else {
				Audio102872.dbg();
			}
		}
	}

}
