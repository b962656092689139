/*
 * Scrolls the view vertically to audio.infoScrollY at x 0, reading the offset at run time rather
 * than when the task is built.
 */
package com.jalnevio.zainudinmz;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	
	final Audio102739 audio;
	final ScrollView view;

	ScrollToPositionTask(Audio102739 audio, ScrollView view)
	{
		this.audio = audio;
		this.view = view;
	}

	public final void run()
	{
		view.scrollTo(0, audio.infoScrollY);
	}
}
