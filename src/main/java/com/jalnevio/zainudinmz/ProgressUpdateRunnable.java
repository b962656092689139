/*
 * Polls the service position into the seek bar and time label, reposting the activity's progress
 * updater every 1000 ms while the service reports playing.
 */
package com.jalnevio.zainudinmz;

final class ProgressUpdateRunnable implements Runnable {

    final Audio102742 activity;

    ProgressUpdateRunnable(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.service == null) {
            return;
        }

        if (activity.seekBar != null) {
            int currentPos = activity.service.getPosition();

            // A position of -1 shows 0:00, and the -1 still goes to the seek bar unchanged.
            if (currentPos != -1) {
                activity.seekBar.setProgress(currentPos);
                activity.setCurrentTimeText(Audio102742.formatTime(currentPos));
            } else {
                activity.seekBar.setProgress(currentPos);
                activity.setCurrentTimeText("0:00");
            }

            if (activity.service.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        } else {
            // With no seek bar yet, the whole playback state is refreshed instead and nothing is
            // reposted.
            activity.refreshPlaybackState();
        }
    }
}
