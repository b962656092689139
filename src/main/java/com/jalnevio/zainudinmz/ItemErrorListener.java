/*
 * Forwards metadata for its fixed item to handleTrackMetadata. Error codes -3 and -1 record the
 * URL in lastFailedUrl; every other code is ignored.
 */
package com.jalnevio.zainudinmz;

final class ItemErrorListener implements TrackMetadataListener {

	final Audio102739 audio;
	final AudioItem item;
	
	ItemErrorListener(Audio102739 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onMetadata(TrackMetadata metadata)
	{
		audio.handleTrackMetadata(item, metadata);
	}

	public final void onError(String url, int code)
	{
		switch (code) {
			case -3: 
			case -1: 
				audio.lastFailedUrl = url;
				break;
		}
	}
}
