/*
 * Callback tied to one audio item. It records the failing URL on the player for error codes -3 and
 * -1, and passes metadata for that item to the player.
 */
package com.jalnevio.zainudinmz;

final class PlaybackCallback implements PlaybackCallback2 {

	private final Audio102871 player;
	private final AudioItem item;

	PlaybackCallback(final Audio102871 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onError(final String url, final int code) {
		// Any other code is ignored and leaves lastFailedUrl unchanged.
		switch (code) {
		case -3:
		case -1:
			player.lastFailedUrl = url;
			break;
		default:
			break;
		}
	}

	@Override
	public void onMetadata(final TrackMetadata metadata) {
		player.handleTrackPlayingInfo(item, metadata);
	}

}
