/*
 * Clears audio.showingTrackInfo on any button click in the attached dialog, whichever button was
 * pressed.
 */
package com.jalnevio.zainudinmz;

import android.content.DialogInterface;

final class PlayerClickListener implements android.content.DialogInterface.OnClickListener {

	final Audio102739 audio;
	
	PlayerClickListener(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
}
