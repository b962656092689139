package com.jalnevio.zainudinmz;

import android.widget.Toast;

/**
 * Closes the loading dialog and reports that track info could not be fetched.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio102742 activity;

    TrackInfoErrorRunnable(Audio102742 host) {
        activity = host;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
