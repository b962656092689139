/*
 * Runnable that copies the audio service position into Audio102873's seek bar and current-time
 * label. While playback continues it schedules another update one second later.
 */
package com.jalnevio.zainudinmz;

final class ProgressUpdateTask2 implements Runnable {
    private final Audio102873 owner;

    ProgressUpdateTask2(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();
                // A position of -1 means no position is available. Progress is still set to -1,
                // and the label shows 0:00.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(Audio102873.formatTime(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    // The repost uses owner.progressUpdater, not this object. When playback is not
                    // running, nothing is posted and the updates stop.
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, the whole playback UI is refreshed instead.
                owner.refreshPlaybackUi();
            }
        }
    }
}
