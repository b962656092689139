/*
 * Each run sets the second audio screen's current-time view visible or invisible from a flag, then
 * inverts the flag, so repeated runs blink it.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {

    final Audio102869 activity;

    SecondaryBlinkRunnable(Audio102869 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returns before flipping the flag when the view is absent.
        if (activity.timeCurrentView == null) {
            return;
        }

        if (activity.showTimeOnBlink) {
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            activity.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        activity.showTimeOnBlink = !activity.showTimeOnBlink;
    }
}
