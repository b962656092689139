package com.jalnevio.zainudinmz;

import android.content.Context;

/**
 * The player settings a screen reads when it starts: every screen plays through the streaming
 * player.
 */
final class PodcastPreferences {

	static PlayerType getPlayerType(Context context) {
		// The same type is returned for every context.
		return PlayerType.STREAM;
	}

	static PlayerType getStreamType(Context context) { return getPlayerType(context); }
}
