/*
 * Flips audio.blinkView between visible and invisible on each run by applying the current
 * blinkShown flag and then inverting it; a null view skips both steps.
 */
package com.jalnevio.zainudinmz;

import android.view.View;

final class BlinkTask implements Runnable {

	final Audio102739 audio;
	
	BlinkTask(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if (audio.blinkView != null) {
			if (audio.blinkShown) {
				audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			boolean nextShown = true;
			if (audio.blinkShown) {
				nextShown = false;
			}
			audio.blinkShown = nextShown;
		}
	}
}
