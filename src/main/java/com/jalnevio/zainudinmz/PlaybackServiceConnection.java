/*
 * On connect it stores the service, syncs playlists between the service and audio, restores any
 * pending playback, and then refreshes cache states. On disconnect it only clears serviceBound.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements android.content.ServiceConnection {

	final Audio102739 audio;
	
	PlaybackServiceConnection(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceBound = true;
		audio.onServiceBound();
		Audio102739.dbg();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.showPausedState();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes audio's playlist; when the two
			// differ, the service's playlist wins and the adapter is switched to it.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlaybackMode(Audio102739.getPlaybackMode());
			} else if (audio.playlist.differsFrom(playlist)) {
				audio.playlist = playlist;
				audio.audioService.refreshPlaylist();
				audio.audioService.setPlaybackMode(Audio102739.getPlaybackMode());
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restoring runs only after the playlists are synced, and the restore state is cleared
			// afterwards so it happens once.
			if (audio.restorePending) {
				audio.restorePlayback();
				audio.clearRestoreState();
			}
		}
		audio.refreshCacheStates();
	}

	/**
	 * The audioService field itself is left set.
	 */
	public final void onServiceDisconnected(ComponentName name)
	{
		audio.serviceBound = false;
	}
}
