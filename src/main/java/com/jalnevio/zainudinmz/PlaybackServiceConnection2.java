/*
 * Binds Audio102870 to the playback service and syncs the playlists on connect. It stores the
 * service, refreshes the seek bar and paused-state UI, then either hands the screen's playlist to
 * an empty service or adopts the service's matching playlist. Cache states are refreshed at the
 * end.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
    implements ServiceConnection
{
	
	
    final Audio102870 audio;

    PlaybackServiceConnection2(Audio102870 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        Playlist selectedPlaylist;
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio102870.dbg();
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio102870.handlePausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            // An empty or missing service playlist is replaced by the screen's, which is prepared
            // and positioned at currentPlaylistIndex().
            if ((selectedPlaylist = audio.audioService.getPlaylist()) == null || selectedPlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setSelectedPosition(audio.currentPlaylistIndex());
            } else
            if (audio.playlist.matches(selectedPlaylist))
            {
                // On a match the screen switches to the service's own instance and points the
                // adapter at it; a service playlist that does not match is left alone.
                audio.playlist = selectedPlaylist;
                audio.audioService.preparePlaylist();
                audio.audioService.setSelectedPosition(audio.currentPlaylistIndex());
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(selectedPlaylist);
                }
            }
            // If refreshPending is set, beginRefresh and completeRefresh run back to back here.
            if (audio.refreshPending)
            {
                Audio102870.beginRefresh(audio);
                Audio102870.completeRefresh(audio);
            }
        }
        // Runs on every connect, even when no playlist was synced.
        Audio102870.refreshCacheStates(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
