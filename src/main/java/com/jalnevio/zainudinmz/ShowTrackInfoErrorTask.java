package com.jalnevio.zainudinmz;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when the track info cannot be fetched.
 */
final class ShowTrackInfoErrorTask implements Runnable {

	final Audio102739 audio;
	
	ShowTrackInfoErrorTask(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		audio.removeDialog(3);
		Toast toast = Toast.makeText(audio, R.string.unable_to_get_track_info, 1);
		toast.show();
	}
}
