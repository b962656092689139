/*
 * Connects the Audio102873 screen to the audio service. On connect it stores the service and
 * refreshes the seek bar and playback views, then makes the screen's playlist and the service's
 * playlist agree. On disconnect it only clears the bound flag.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    private final Audio102873 owner;

    AudioServiceConnection2(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;

        owner.updateSeekBar();
        owner.refreshPlaybackUi();

        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.showPausedState();
        }

        // An empty or missing service playlist is replaced by the screen's playlist. A service
        // playlist with the same content is adopted by the screen, so both hold one object. A
        // differing service playlist is left alone.
        if (owner.playlist != null && owner.audioService != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reloadPlaylist();
                owner.audioService.setCurrentIndex(owner.currentPlaylistIndex());
            } else if (owner.playlist.hasSameContent(servicePlaylist)) {
                owner.playlist = servicePlaylist;
                owner.audioService.reloadPlaylist();
                owner.audioService.setCurrentIndex(owner.currentPlaylistIndex());

                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            if (owner.resyncPending) {
                owner.refreshCacheStates();
                owner.refreshPlaylistView();
            }
        }

        // afterServiceBound runs last, once the service reference and playlist are settled.
        owner.afterServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
    }
}
