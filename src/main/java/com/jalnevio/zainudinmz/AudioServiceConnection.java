/*
 * Runs the reconnect sequence when the screen binds to the playback service: it stores the
 * service, updates the seek bar and playback state, then makes both sides hold one playlist. Any
 * selection queued before binding is played after that, and cache states are refreshed last.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio102742 activity;

    AudioServiceConnection(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.service = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        activity.refreshPlaybackState();

        // A paused service's time blinks as soon as the screen reconnects.
        if (activity.service.getState() == PlayerState.Paused) {
            activity.showPausedState();
        }

        if (activity.playlist != null && activity.service != null) {
            Playlist remotePlaylist = activity.service.getPlaylist();

            // A null or empty service playlist is filled from the screen's list, then prepared and
            // moved to the screen's current index.
            if (remotePlaylist == null || remotePlaylist.size() == 0) {
                activity.service.setPlaylist(activity.playlist);
                activity.service.prepare();
                activity.service.selectTrack(activity.currentPlaylistIndex());
            } else if (activity.playlist.isChangedFrom(remotePlaylist)) {
                activity.playlist = remotePlaylist;
                activity.service.prepare();
                activity.service.selectTrack(activity.currentPlaylistIndex());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.updatePlaylist(remotePlaylist);
                }
            }

            // A pending selection is only honoured when the screen has a playlist, because this
            // check sits inside the playlist block.
            if (activity.pendingSelection) {
                activity.clearPendingSelection();
                activity.playPendingSelection();
            }
        }

        activity.refreshCacheStates();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops; the service reference stays set, so null checks on it still
        // pass afterwards.
        activity.serviceBound = false;
    }
}
