/*
 * Runnable that scrolls the given ScrollView to Audio102872's saved trackInfoScrollY. The value is
 * read at run time, not at construction.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    private final Audio102872 owner;
    private final ScrollView scrollView;

    ScrollToPositionTask3(Audio102872 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
