/*
 * Clears the activity's flag that the track info dialog is showing when that dialog is cancelled.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio102742 activity;
    
    DialogCancelListener(Audio102742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
