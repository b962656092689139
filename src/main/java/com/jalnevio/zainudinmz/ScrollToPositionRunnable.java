/*
 * Scrolls the track info view to the vertical offset saved on the activity, read when the runnable
 * runs rather than when built; x is always 0.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    
    final Audio102742 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable(Audio102742 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
