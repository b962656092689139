/*
 * When the audio service connects, this stores it, updates the seek bar, and restores the track
 * display if playback is paused. It then reconciles the playlists: a null or empty service
 * playlist is replaced by the player's, and a matching one is adopted by the player and its
 * adapter. If needsPlaylistSync is set, the playlist is then pushed to the service and the list
 * view is redrawn. Cache states are refreshed in every case. A disconnect only clears
 * serviceConnected.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {

    final Audio102875 player;

    PlaylistServiceConnection(Audio102875 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        Audio102875.dbg();
        if (player.audioService.getState() == PlayerState.Paused)
            Audio102875.restoreTrackDisplay(player);
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // With nothing on the service side, the player's playlist and current index are handed
            // over.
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
            // Checked after either branch, so a sync can follow an unmatched playlist.
            if (player.needsPlaylistSync) {
                Audio102875.syncPlaylistToService(player);
                Audio102875.refreshPlaylistView(player);
            }
        }
        // Runs even when the player has no playlist.
        Audio102875.refreshCacheStates(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceConnected = false;
    }
}
