/*
 * Each run shows or hides the current-time view according to a flag on the activity and then
 * inverts the flag, giving one blink step; it does not repost itself.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio102742 activity;

    BlinkRunnable(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no view, it returns before the flag is flipped.
        if (activity.currentTimeView == null) {
            return;
        }

        if (activity.showTimeOnBlink) {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }

        activity.showTimeOnBlink = !activity.showTimeOnBlink;
    }
}
