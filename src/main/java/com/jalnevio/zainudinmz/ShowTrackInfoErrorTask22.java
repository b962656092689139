/*
 * Runnable for Audio102873 that handles a failed track-info fetch. It closes the loading dialog
 * and shows a long error toast.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class ShowTrackInfoErrorTask22 implements Runnable {
    private final Audio102873 owner;

    ShowTrackInfoErrorTask22(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // GET_TRACK_INFO_DIALOG is removed before the failure toast is shown.
        owner.removeDialog(Audio102873.GET_TRACK_INFO_DIALOG);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
