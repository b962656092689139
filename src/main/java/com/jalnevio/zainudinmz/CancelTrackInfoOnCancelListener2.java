/*
 * Cancel handler for Audio102873. It cancels a pending track-info fetch and clears that screen's
 * scroll, fields and loading dialog.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancelListener2 implements DialogInterface.OnCancelListener {
    private final Audio102873 owner;

    CancelTrackInfoOnCancelListener2(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // All resets are skipped when there is no fetch task to cancel.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.resetTrackInfoScroll();
            owner.clearTrackInfoFields();
            // Removed rather than dismissed, so the dialog is recreated the next time it is shown.
            owner.removeDialog(Audio102873.GET_TRACK_INFO_DIALOG);
        }
    }
}
