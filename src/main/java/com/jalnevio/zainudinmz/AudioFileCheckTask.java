package com.jalnevio.zainudinmz;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells the callback whether it is gone.
 */
final class AudioFileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final CacheCheckCallback callback;

	AudioFileCheckTask(CacheCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// A file that was already missing counts as deleted; false only when it is still there
		// after a failed delete.
		return Boolean.valueOf(file.delete() || !file.exists());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onChecked(deleted.booleanValue());
	}
}
