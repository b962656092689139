/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY, reading it when
 * run rather than when constructed.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {

    final Audio102874 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio102874 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
