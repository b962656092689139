/*
 * Dialog cancel handler for Audio102873 that clears trackInfoShowing, which the track-info tasks
 * set to true on showing the dialog.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    private final Audio102873 owner;

    ResetFlagOnCancelListener2(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.trackInfoShowing = false;
    }
}
