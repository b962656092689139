package com.jalnevio.zainudinmz;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink task every half second on the main thread between startBlinking and stopBlinking;
 * the task flips a control's visibility on each run.
 */
final class ControlsVisibility implements Runnable {

	private static final int BLINK_INTERVAL = 500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blinkTask;

	ControlsVisibility(Runnable blinkTask) {
		this.blinkTask = blinkTask;
	}

	@Override
	public void run() {
		blinkTask.run();
		// Reposts itself, so the blinking goes on until stopBlinking removes it.
		handler.postDelayed(this, BLINK_INTERVAL);
	}

	void startBlinking() {
		// Removing first keeps a second start from running two chains and blinking twice as fast.
		handler.removeCallbacks(this);
		// The first flip comes at once, the next after BLINK_INTERVAL milliseconds.
		handler.post(this);
	}

	void stopBlinking() {
		handler.removeCallbacks(this);
	}

	void start() { startBlinking(); }

	void stop() { stopBlinking(); }
}
