package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, this cancels the running info load task, clears the pending item
 * and fetch task, and removes dialog 3; with no task, it does nothing.
 */
final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {

    final Audio102874 player;

    TaskCancelListener(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.infoLoadTask != null) {
            // true allows the task's worker thread to be interrupted.
            player.infoLoadTask.cancel(true);
            Audio102874.clearPendingItem(player);
            Audio102874.clearFetchTask(player);
            player.removeDialog(3);
        }
    }
}
