package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    final Audio102874 player;

    PlayerServiceConnection2(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is assumed to be a ServiceBinder whose service is an AudioService; any other
        // binder throws ClassCastException here.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        // The seek bar and state are refreshed before the playlist is reconciled, so the UI
        // reflects the service as it was at bind time.
        player.updateSeekBar();
        Audio102874.refreshState();
        // A paused service keeps its track, so the track display is restored instead of waiting
        // for a playback event.
        if (player.audioService.getState() == PlayerState.Paused)
            Audio102874.restoreTrackDisplay(player);
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist2 = player.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by this screen's playlist, then
            // prepared before the list position is applied.
            if (playlist2 == null || playlist2.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                AudioService audioservice = player.audioService;
                audioservice.setListPosition(player.getCurrentListPosition());
            } else
            if (player.playlist.matches(playlist2)) {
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
            // A pending sync request is applied only after the service holds a playlist, so the
            // sync has something to write into.
            if (player.needsPlaylistSync) {
                Audio102874.syncPlaylistToService(player);
                Audio102874.refreshPlaylistView(player);
            }
        }
        Audio102874.updatePlaybackControls(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its old reference, so code must check
        // serviceConnected, not just null.
        player.serviceConnected = false;
    }
}
