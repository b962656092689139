package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class ShowTrackInfoErrorTask22 implements Runnable {
    private final Audio102873 owner;

    ShowTrackInfoErrorTask22(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before the failure toast is shown.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
