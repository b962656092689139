/*
 * Copies the audio service position into the second screen's seek bar and time label, reposting
 * the progress updater after 1000 ms only while the service reports playing.
 */
package com.jalnevio.zainudinmz;

final class SecondaryProgressUpdateRunnable implements Runnable {

    final Audio102869 activity;

    SecondaryProgressUpdateRunnable(Audio102869 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            int currentPos = activity.audioService.getPosition();
            // A position of -1 is shown as 0:00 and passed to the seek bar unchanged.
            if (currentPos != -1) {
                activity.seekBar.setProgress(currentPos);
                activity.setCurrentTime(Audio102869.formatTime(currentPos));
            } else {
                activity.seekBar.setProgress(currentPos);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        } else {
            // No seek bar: the full playback state is refreshed instead and nothing is reposted.
            activity.refreshPlaybackState();
        }
    }
}
