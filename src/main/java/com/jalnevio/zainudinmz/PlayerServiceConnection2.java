/*
 * When the audio service connects, this stores it, updates the seek bar, and restores the track
 * display if playback is paused. It then reconciles playlists: an empty service takes the player's
 * playlist, and a matching service playlist replaces the player's own copy. If needsPlaylistSync
 * is set, the playlist is pushed to the service and the list is redrawn. Cache states are
 * refreshed last. A disconnect only clears serviceConnected and keeps the stored audioService
 * reference.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    final Audio102874 player;

    PlayerServiceConnection2(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        Audio102874.dbg();
        if (player.audioService.getState() == PlayerState.Paused)
            Audio102874.restoreTrackDisplay(player);
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A null or empty service playlist has nothing to keep, so the player's list is handed
            // to the service along with the current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                player.audioService.setListPosition(player.currentPlaylistIndex());
            } else
            if (player.playlist.matches(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.preparePlaylist();
                player.audioService.setListPosition(player.currentPlaylistIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // Runs after either branch, including when the playlists did not match.
            if (player.needsPlaylistSync) {
                Audio102874.syncPlaylistToService(player);
                Audio102874.refreshPlaylistView(player);
            }
        }
        // Called even when the player has no playlist.
        Audio102874.refreshCacheStates(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceConnected = false;
    }
}
