/*
 * Reconnect logic for the second audio screen: it stores the service, updates the seek bar and
 * playback state, then aligns playlists, so an empty service list takes the screen's list while a
 * differing one replaces it. A queued selection is played afterwards, and cache states are
 * refreshed last.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection {

    final Audio102869 activity;

    SecondaryServiceConnection(Audio102869 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        activity.refreshPlaybackState();

        // A paused service is shown as paused on reconnect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.showPausedState();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist remotePlaylist = activity.audioService.getPlaylist();

            // Null or empty means the service holds nothing, so the local list is pushed before
            // prepare and selectTrack.
            if (remotePlaylist == null || remotePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.selectTrack(activity.currentPlaylistIndex());
            } else if (activity.playlist.isChangedFrom(remotePlaylist)) {
                activity.playlist = remotePlaylist;
                activity.audioService.prepare();
                activity.audioService.selectTrack(activity.currentPlaylistIndex());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.updatePlaylist(remotePlaylist);
                }
            }

            // A pending selection only plays when a playlist exists, because this check sits
            // inside the playlist block.
            if (activity.selectionPending) {
                activity.clearPendingSelection();
                activity.playPendingSelection();
            }
        }

        activity.refreshCacheStates();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only serviceBound goes false; audioService stays set, so null checks on it still pass.
        activity.serviceBound = false;
    }
}
