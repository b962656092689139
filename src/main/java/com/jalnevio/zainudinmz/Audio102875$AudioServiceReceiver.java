/*
 * Mirrors the audio service's broadcasts onto this playlist screen's controls, but only while the
 * service holds this screen's playlist; broadcasts about any other playlist change nothing. A
 * state change sets the play and pause buttons, the time blinking and the seek bar, then redraws
 * the list. Position changes move the seek bar and time label, and text changes and errors go to
 * the track title. It works through the activity's package-visible fields and methods.
 */
package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio102875$AudioServiceReceiver extends BroadcastReceiver {
	final Audio102875 activity;

	public Audio102875$AudioServiceReceiver(Audio102875 activity) {
		this.activity = activity;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
    		if (activity.isPlayingPlaylist()) {
    			if ("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED".equals(action)) {
                    String playerStateStr = intent.getStringExtra("com.jalnevio.zainudinmz.extra.STATE");
                    // valueOf throws when the extra is missing or names no PlayerState.
                    PlayerState playerState = PlayerState.valueOf(playerStateStr);
                    
                    switch (playerState) {
                    // A new track is loading, so its title comes from the service and the position
                    // restarts at 0:00.
                    case Preparing:
    	            	if (activity.audioService != null)
    	            		activity.setTrackTitle(activity.audioService.getNowPlayingText());
    	    			activity.updatePlayPauseButtons(true);
    	    			activity.stopTimeBlinking();
    			    	if (activity.seekBar != null)
    			    		activity.seekBar.setProgress(0);
        			    activity.setCurrentTime("0:00");
                        break;
                    // The no-track placeholder is kept; any other title is blanked.
                    case Stopped:
                    	activity.resetProgress();
    	            	activity.updatePlayPauseButtons(false);
    	            	activity.stopTimeBlinking();
    	            	
    	            	if (activity.statusText != null) {
        	            	if (!activity.statusText.equals(activity.getString(R.string.no_track)))
    	            			activity.setTrackTitle("");
    	            	}
                        break;
                    case Playing:
            			activity.updateSeekBar();
    	    			activity.updatePlayPauseButtons(true);
    	    			activity.stopTimeBlinking();
                        break;
                    // Blinking time marks a paused track; the other states stop it.
                    case Paused:
    	            	activity.updatePlayPauseButtons(false);
    	            	activity.startTimeBlinking();
                        break;
                    default:
                    	break;
                    }
                    
                    // Rows show play marks, so they are redrawn after each state change.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null)
                    	adapter.notifyDataSetChanged();
    			}
    			else if ("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED".equals(action)) {
        			if (activity.seekBar != null) {
    		            // The position is in the seek bar's units; a missing extra counts as 0.
    		            int position = intent.getIntExtra("com.jalnevio.zainudinmz.extra.SEEK_POSITION", 0);
    		            activity.seekBar.setProgress(position);
    		            activity.setCurrentTime(TimeFormatter.format(position));
        			}
    			}
    			else if ("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				String titleStr = intent.getStringExtra("com.jalnevio.zainudinmz.extra.NOW_PLAYING_TEXT");
                    // Null or empty text shows the no-track placeholder instead.
                    if ((titleStr == null) || (titleStr.length() == 0)) {
    	            	titleStr = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null) {
    	        		PlayerState playerState = activity.audioService.getState();
    	        		// A stopped service blanks a real title unless the screen already shows
    	        		// the placeholder.
    	        		if (playerState == PlayerState.Stopped) {
    	        	        String titleText = activity.statusText;
    	        	        if (titleText != null) {
    	            	        if (!titleText.equals(activity.getString(R.string.no_track)))
        	        	        	titleStr = "";
    	        	        }
    	        		}
    	        	}
		        	activity.setTrackTitle(titleStr);
    			}
    			else if ("com.jalnevio.zainudinmz.broadcast.TRACK_CHANGED".equals(action)) {
    			}
    			else if ("com.jalnevio.zainudinmz.broadcast.ERROR".equals(action)) {
            		String message = intent.getStringExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE");
            		// A null message leaves the current title as it is.
            		if (message != null) {
            			activity.setTrackTitle(message);
            		}
    			}
    		}
        }
	
}
