/*
 * When the loading dialog is cancelled, it cancels the running info load and clears the loading
 * state, scroll and dialog; with no task recorded, cancelling does nothing.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio102742 activity;
    
    TrackInfoCancelListener(Audio102742 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loadingTask != null) {
            // Passing true allows the task's worker thread to be interrupted, not just flagged as
            // cancelled.
            activity.loadingTask.cancel(true);
            activity.resetTrackInfoScroll();
            activity.clearTrackInfoLoading();
            activity.removeDialog(Audio102742.GET_TRACK_INFO_DIALOG);
        }
    }
}
