/*
 * Dialog cancel handler for Audio102872 that clears trackInfoShowing, the flag the track-info
 * tasks set when they open the dialog.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    private final Audio102872 owner;

    ResetFlagOnCancelListener(Audio102872 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.trackInfoShowing = false;
    }
}
