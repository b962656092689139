/*
 * Dialog button listener that clears showingTrackInfo for whichever button is pressed, since the
 * which argument is ignored.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerDismissListener implements android.content.DialogInterface.OnClickListener {

    final Audio102874 player;

    PlayerDismissListener(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
