/*
 * Reacts to broadcasts from the playlist manager. On a load or expand result, it adopts the
 * manager's current playlist, carries over the activity's repeat and play-order settings, and
 * refreshes the list and indicators. The new playlist is pushed to the service only when the
 * service had no playlist or held the same one. A failed load triggers expansion, and an expansion
 * error hides the progress indicator.
 */
package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for load, expand and error broadcasts from the playlist manager.
 */
public class Audio102872$PlaylistManagerReceiver extends BroadcastReceiver {

final Audio102872 activity;
		
		public Audio102872$PlaylistManagerReceiver(Audio102872 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean updateService;
			RepeatMode newRepeatMode;
			PlayOrder newPlayOrder;
			Playlist newPlaylist;
			if ("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so the comparison is against the
				// old playlist; a service holding a different playlist is left untouched.
				updateService = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// The settings are read before the swap so the new playlist inherits the current
				// repeat and play-order choices.
				newRepeatMode = activity.getRepeatMode();
				newPlayOrder = activity.getShuffleMode();
				newPlaylist = Audio102872_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(newRepeatMode);
					activity.playlist.setPlayOrder(newPlayOrder);
					activity.setServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.refreshIndicators();
					// Only the loaded path saves the playlist, updates the seek bar and restarts
					// blinking for paused playback.
					activity.savePlaylist();
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					activity.updateSeekBar();
					if (activity.audioService != null) {
						if (activity.isCurrentPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused) {
							activity.startTimeBlinking();
						}
					}
				}
			} else if ("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to expanding the playlist.
				activity.expandPlaylist();
			} else if ("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				updateService = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				newRepeatMode = activity.getRepeatMode();
				newPlayOrder = activity.getShuffleMode();
				newPlaylist = Audio102872_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(newRepeatMode);
					activity.playlist.setPlayOrder(newPlayOrder);
					activity.setServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.refreshIndicators();
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}
				// The indicator is hidden even when getCurrentPlaylist returned null.
				activity.hideProgressIndicator();
			} else if ("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws on an unknown status name; ERROR_EXPANDING is the only status
					// acted on, and the rest are ignored.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideProgressIndicator();
							break;
						default:
							break;
					}
				}
			}
		}

	}
