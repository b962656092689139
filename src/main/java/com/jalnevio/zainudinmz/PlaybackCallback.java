package com.jalnevio.zainudinmz;

final class PlaybackCallback implements PlaybackCallback2 {

	private final Audio102871 player;
	private final AudioItem item;

	PlaybackCallback(final Audio102871 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onError(final String sourceUrl, final int errorCode) {
		// Error codes -3 and -1 record the failing source URL; other codes are ignored.
		final String message = "onError: " + errorCode + " for: " + sourceUrl;
		switch (errorCode) {
		case -3:
		case -1:
			player.lastBadHtml = sourceUrl;
			break;
		default:
			break;
		}
	}

	@Override
	public void onMetadata(final TrackMetadata trackMetadata) {
		player.handleTrackPlayingInfo(item, trackMetadata);
	}

}
