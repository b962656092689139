/*
 * Applies the playlist manager's answers to the playlist screen. A loaded or expanded playlist is
 * fetched from the manager's static current playlist, not from the intent. It then takes the
 * stored repeat mode and play order, is synced to the service and bound to the list. A missing
 * saved playlist starts an expansion, and an expansion error stops the refresh spinner.
 */
package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio102875$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio102875 activity;

	public Audio102875$PlaylistManagerReceiver(Audio102875 activity) {
		this.activity = activity;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
               	// Worked out before activity.playlist is replaced, so it compares the service with
               	// the old playlist. The service gets the new one only if it held none or the one
               	// being replaced; one playing another playlist is left alone.
               	boolean doSync = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || 
               			activity.audioService.getPlaylist().matches(activity.playlist));
            	// The stored modes win over those in the loaded file.
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlayOrder playOrder = activity.getPlaylistMode();

				Playlist playlist = Audio102875_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
		            activity.playlist = playlist;
		            activity.playlist.setRepeatMode(repeatMode);
		            activity.playlist.setPlayOrder(playOrder);
				
		            activity.syncServicePlaylist(activity.playlist);
				    activity.bindList(activity.getListView());
				    activity.updateModeIndicators();
				    // A loaded playlist is saved again; after an expansion the manager saves it
				    // itself.
				    activity.savePlaylist();
				    
				    if (doSync) {
				        activity.audioService.setPlaylist(activity.playlist);
				        activity.audioService.applyPlaylist();
				    }
				    
	            	activity.updateSeekBar();
	            	
	            	// A paused track of this playlist blinks its time again.
	            	if ((activity.audioService != null) && activity.isPlayingPlaylist() && 
	            			(activity.audioService.getState() == PlayerState.Paused)) {
	            		activity.startTimeBlinking();
	            	}
				}
        	}
        	else if ("com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        		// With no usable saved file, the playlist is built afresh from the track arrays.
        		activity.expandPlaylist();
        	}
        	else if ("com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
               	boolean doSync = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || 
	               	activity.audioService.getPlaylist().matches(activity.playlist));
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlayOrder playOrder = activity.getPlaylistMode();
            	
				Playlist playlist = Audio102875_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
		            activity.playlist = playlist;
		            activity.playlist.setRepeatMode(repeatMode);
		            activity.playlist.setPlayOrder(playOrder);
		            
		            activity.syncServicePlaylist(activity.playlist);
				    activity.bindList(activity.getListView());
				    activity.updateModeIndicators();
				    
				    if (doSync) {
				        activity.audioService.setPlaylist(activity.playlist);
				        activity.audioService.applyPlaylist();
				    }
				}
        		// Outside the null check, so the spinner stops even when no playlist arrived.
        		activity.hideProgress();
        	}
        	else if ("com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	}
        	else if ("com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.ERROR".equals(action)) {
               	String status = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS");
            	if (status != null) {
            		// valueOf throws for a status name PlaylistStatus lacks; only ERROR_EXPANDING
            		// has an effect.
            		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            		switch (playlistStatus) {
            		case ERROR_EXPANDING:
               			activity.hideProgress();
              			break;
            		default:
            			break;
            		}
            	}
        	}
        }
	
}
