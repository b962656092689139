/*
 * Dialog button handler for Audio102873 that sets trackInfoShowing to false, regardless of which
 * button was pressed.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
    private final Audio102873 owner;

    ResetFlagOnClickListener2(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.trackInfoShowing = false;
    }
}
