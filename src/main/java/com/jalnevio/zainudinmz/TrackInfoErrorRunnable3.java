package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

    final Audio102874 player;

    TrackInfoErrorRunnable3(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // Toast duration 1 is LENGTH_LONG; the loading dialog is removed first so the message is
        // not hidden behind it.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
