/*
 * Runnable that scrolls the given ScrollView to Audio102873's trackInfoScrollY. The field is read
 * when run is called, not when the task is constructed.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionTask22 implements Runnable {
    private final Audio102873 owner;
    private final ScrollView scrollView;

    ScrollToPositionTask22(Audio102873 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
