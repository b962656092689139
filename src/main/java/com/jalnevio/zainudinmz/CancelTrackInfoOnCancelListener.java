/*
 * Cancel handler for a dialog on Audio102872. It cancels a pending track-info fetch and resets the
 * screen's scroll, loading state and loading dialog.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancelListener implements DialogInterface.OnCancelListener {
    private final Audio102872 owner;

    CancelTrackInfoOnCancelListener(Audio102872 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task, nothing is reset, so cancelling leaves the scroll and fields as they were.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.resetTrackInfoScroll();
            owner.clearTrackInfoLoading();
            // removeDialog discards the managed dialog, so the next showDialog rebuilds it.
            owner.removeDialog(Audio102872.GET_TRACK_INFO_DIALOG);
        }
    }
}
