package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for the second screen and reconciles playlists.
 */
final class SecondaryServiceConnection implements ServiceConnection {

    final Audio102869 activity;

    SecondaryServiceConnection(Audio102869 host) {
        activity = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        activity.refreshPlaybackState();

        // A paused service is resumed on reconnect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.resumePlayback();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist remotePlaylist = activity.audioService.getPlaylist();

            // An empty or absent service playlist is filled from this screen's playlist.
            if (remotePlaylist == null || remotePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.selectTrack(activity.syncPlaylistIndex());
            } else if (activity.playlist.isChangedFrom(remotePlaylist)) {
                activity.playlist = remotePlaylist;
                activity.audioService.prepare();
                activity.audioService.selectTrack(activity.syncPlaylistIndex());
                activity.syncPlaylistIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.updatePlaylist(remotePlaylist);
                }
            }

            activity.syncPlaylistIndex();
            // A selection made before binding is played once the playlist is settled.
            if (activity.refreshPending) {
                activity.clearPendingSelection();
                activity.playPendingSelection();
            }
        }

        activity.updateAllViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the service reference remains.
        activity.serviceBound = false;
    }
}
