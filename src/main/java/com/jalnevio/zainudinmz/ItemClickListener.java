/*
 * Click listener that passes the label captured at construction to About51731.handleItemClick.
 * This lets one class serve several clickable views.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final About51731 owner;
    private final String label;

    ItemClickListener(About51731 owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        owner.handleItemClick(label);
    }
}
