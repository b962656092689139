/*
 * Runnable for Audio102872 that removes the track-info loading dialog and shows a long toast
 * saying the track info could not be fetched.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class ShowTrackInfoErrorTask2 implements Runnable {
    private final Audio102872 owner;

    ShowTrackInfoErrorTask2(Audio102872 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(Audio102872.GET_TRACK_INFO_DIALOG);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
