package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

    final Audio102874 player;

    TrackInfoErrorRunnable3(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // The loading dialog is removed first so the message is not hidden behind it.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
