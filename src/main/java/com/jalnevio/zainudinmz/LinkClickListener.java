/*
 * Click listener that passes the URL fixed at construction to the activity's openLink, so each
 * instance serves one link.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class LinkClickListener implements android.view.View.OnClickListener {

    final About51731 activity;
    final String url;

    LinkClickListener(About51731 activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        activity.openLink(url);
    }
}
