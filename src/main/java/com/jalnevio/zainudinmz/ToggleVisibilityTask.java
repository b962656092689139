/*
 * Runnable for Audio102873 that toggles blinkView between visible and invisible on each run.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {
    private final Audio102873 owner;

    ToggleVisibilityTask(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.blinkView != null) {
            if (owner.showTimeOnBlink) {
                owner.blinkView.setVisibility(View.VISIBLE);
            } else {
                owner.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after use, so true shows the view now and hides it on the next
            // run. A null view leaves the flag unchanged.
            owner.showTimeOnBlink = !owner.showTimeOnBlink;
        }
    }
}
