/*
 * Click listener that passes a click on any view to the about screen's openLink, with the URL
 * fixed at construction.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class AboutLinkClickListener3 implements View.OnClickListener {

	private final About51731 about;
	private final String url;

	AboutLinkClickListener3(final About51731 about, final String url) {
		this.about = about;
		this.url = url;
	}

	@Override
	public void onClick(final View view) {
		about.openLink(url);
	}

}
