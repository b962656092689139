/*
 * Closes the progress dialog and shows a long toast with the unable_to_get_track_info string.
 */
package com.jalnevio.zainudinmz;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {

	final Audio102739 audio;
	
	ShowTrackInfoErrorTask(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		audio.removeDialog(Audio102739.GET_TRACK_INFO_DIALOG);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
