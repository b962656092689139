/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched; the
 * info fields and showing flag are left untouched.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio102742 activity;

    TrackInfoErrorRunnable(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio102742.GET_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
