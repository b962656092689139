/*
 * Clears the track-info-showing flag on any dialog button click, since the which argument is
 * ignored.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    
    final Audio102742 activity;
    
    DialogDismissListener(Audio102742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
