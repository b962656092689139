package com.jalnevio.zainudinmz;

/**
 * Receives the tags that MetadataTask or StreamInfoTask read, on the main thread.
 */
interface InfoCallback {

	/**
	 * Called with the tags the task read, missing tags as empty strings.
	 */
	void onTrackInfoLoaded(TrackInfo trackInfo);
}
