/*
 * Clears the player's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    final Audio102874 player;

    PlayerCancelListener2(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
