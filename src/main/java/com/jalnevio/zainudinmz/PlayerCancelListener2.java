package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    final Audio102874 player;

    PlayerCancelListener2(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Clearing the flag when the dialog is cancelled keeps the info dialog from showing again
        // when state is restored.
        player.showingTrackInfo = false;
    }
}
