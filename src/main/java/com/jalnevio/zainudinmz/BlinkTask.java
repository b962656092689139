package com.jalnevio.zainudinmz;

/**
 * Toggles blinkView between VISIBLE (0) and INVISIBLE (4) on each run.
 */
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
				audio.blinkView.setVisibility(0);
			} else {
				audio.blinkView.setVisibility(4);
			}
			boolean flag = audio.blinkShown;
			boolean flag1 = true;
			if (flag) {
				flag1 = false;
			}
			audio.blinkShown = flag1;
		}
	}
}
