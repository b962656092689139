package com.jalnevio.zainudinmz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Builds the dialog a screen shows while its playlist expands: an indeterminate progress dialog
 * under the screen's title.
 */
final class DialogFactory {

	static Dialog createExpandingDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(activity.getTitle());
		// Indeterminate, as the expansion gives no progress to show; the caller shows the dialog.
		dialog.setIndeterminate(true);
		return dialog;
	}

	static Dialog create(Activity activity) { return createExpandingDialog(activity); }
}
