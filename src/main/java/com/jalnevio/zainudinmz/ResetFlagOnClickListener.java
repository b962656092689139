/*
 * Dialog button handler for Audio102872 that clears trackInfoShowing on any button, whatever the
 * value of which.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    private final Audio102872 owner;

    ResetFlagOnClickListener(Audio102872 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.trackInfoShowing = false;
    }
}
