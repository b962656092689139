/*
 * Clears audio.showingTrackInfo when the attached dialog is cancelled, for example with the back
 * key.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerCancelListener implements android.content.DialogInterface.OnCancelListener {

	final Audio102739 audio;
	
	PlayerCancelListener(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
