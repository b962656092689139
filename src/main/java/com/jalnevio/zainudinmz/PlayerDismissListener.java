package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerDismissListener implements android.content.DialogInterface.OnClickListener {

    final Audio102874 player;

    PlayerDismissListener(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Any button on the dialog clears the flag, whichever button was pressed.
        player.showingTrackInfo = false;
    }
}
