package com.jalnevio.zainudinmz;

final class ItemErrorListener implements TrackMetadataListener {

	final Audio102739 audio;
	final AudioItem item;
	
	ItemErrorListener(Audio102739 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onMetadata(TrackMetadata mediaplayer)
	{
		audio.handleTrackMetadata(item, mediaplayer);
	}

	public final void onError(String s, int i)
	{
		String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
		// Error codes -3 and -1 record the failing path; other codes are ignored.
		switch (i) {
			case -3: 
			case -1: 
				audio.errorPath = s;
				break;
		}
	}
}
