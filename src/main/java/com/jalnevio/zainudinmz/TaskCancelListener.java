package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {

    final Audio102874 player;

    TaskCancelListener(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Does nothing when no load is running, so a second cancel is harmless.
        if (player.infoLoadTask != null) {
            // With true, the running load's thread is interrupted, not just flagged as cancelled.
            player.infoLoadTask.cancel(true);
            Audio102874.cancelPendingInfoLoad(player);
            Audio102874.clearInfoLoadState(player);
            player.removeDialog(3);
        }
    }
}
