/*
 * Binds the Audio102871 player to the audio service. On connect it stores the service, refreshes
 * the seek bar and paused display, then reconciles playlists. If the service has no list, it
 * receives the player's; if its list matches, the player adopts it so both hold one object. A
 * pending list refresh then reloads and reselects, and cache states are refreshed last. Disconnect
 * only clears the bound flag.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

	private final Audio102871 player;

	PlayerServiceConnection(final Audio102871 player) {
		this.player = player;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		Audio102871.dbg();
		if (player.audioService.getState() == PlayerState.Paused) {
			player.showPausedState();
		}
		if (player.playlist != null && player.audioService != null) {
			final Playlist activePlaylist = player.audioService.getPlaylist();
			// A null list and a zero-size list both count as no active playlist.
			if (activePlaylist == null || activePlaylist.size() == 0) {
				// No active playlist in audioService yet, set ours
				player.audioService.setPlaylist(player.playlist);
				player.audioService.updatePlaylist();
				player.audioService.setOnlyOffline(Audio102871.onlyOfflinePlaylist());
			}
			else if (player.playlist.matches(activePlaylist)) {
				// Take over the service's version of the playlist
				player.playlist = activePlaylist;
				player.audioService.updatePlaylist();
				player.audioService.setOnlyOffline(Audio102871.onlyOfflinePlaylist());
				// The adapter is pointed at the adopted object so the rows show the service's
				// copy.
				final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(activePlaylist);
				}
			}
			// Checked whenever the player has a playlist, whether or not the service list matched.
			if (player.needsListRefresh) {
				player.loadPlaylist();
				player.refreshAdapterAndSelectCurrent();
			}
		}
		// Runs even when the player has no playlist.
		player.refreshCacheStates();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		player.serviceBound = false;
	}

}
