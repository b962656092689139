package com.jalnevio.zainudinmz;

/**
 * Receives what MetadataTask2 reads from a live stream's status page. onError comes from the
 * background thread with the stream's address and -1 (page not readable) or -3 (not a status
 * page); onMetadata follows on the main thread, with TrackMetadata.empty() after an error.
 */
interface PlaybackCallback2 {

	/**
	 * After a failed read this follows onError with TrackMetadata.empty(), so both calls arrive.
	 */
	void onMetadata(TrackMetadata metadata);

	void onError(String url, int code);
}
