package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {

    final Audio102875 player;

    PlaylistServiceConnection(Audio102875 audio102875) {
        player = audio102875;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is assumed to be a ServiceBinder holding an AudioService; any other binder
        // throws ClassCastException.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        Audio102875.refreshState();
        if (player.audioService.getState() == PlayerState.Paused)
            Audio102875.restoreTrackDisplay(player);
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist2 = player.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by this screen's, then prepared
            // before the position is set.
            if (playlist2 == null || playlist2.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                AudioService audioservice = player.audioService;
                audioservice.setListPosition(player.getCurrentListPosition());
            } else
            if (player.playlist.matches(playlist2)) {
                // When the playlists match, the service's instance is adopted so this screen, the
                // adapter and the service share one object.
                player.playlist = playlist2;
                player.audioService.preparePlaylist();
                AudioService audioservice2 = player.audioService;
                audioservice2.setListPosition(player.getCurrentListPosition());
                player.getCurrentListPosition();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist2);
            }
            player.getCurrentListPosition();
            if (player.needsPlaylistSync) {
                Audio102875.syncPlaylistToService(player);
                Audio102875.refreshPlaylistView(player);
            }
        }
        Audio102875.updatePlaybackControls(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds the old reference.
        player.serviceConnected = false;
    }
}
