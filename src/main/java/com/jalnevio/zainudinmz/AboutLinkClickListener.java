/*
 * Click handler that passes the URL fixed at construction to the activity's openUrl each time the
 * bound view is tapped.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {

    final About51731 activity;
    final String url;

    AboutLinkClickListener(About51731 activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        activity.openUrl(url);
    }
}
