/*
 * Receives broadcasts from the playback service and mirrors them in the activity's UI: track
 * title, play/pause buttons, seek bar, elapsed time, blinking time label and the list. Each action
 * string selects one branch: state change, position change, now-playing text change or error.
 * Every branch reads and writes fields and methods of the activity passed to the constructor.
 */
package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver to get playback state updates from the running service.
 */
public class Audio102872$AudioServiceReceiver extends BroadcastReceiver {

final Audio102872 activity;
		
		public Audio102872$AudioServiceReceiver(Audio102872 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// Every broadcast is ignored unless the activity's playlist is the one the service is
			// playing, so another playlist's playback never changes this screen.
			if (activity.isCurrentPlaylistPlaying()) {
				
				if ("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED".equals(action)) {
					
					final String stateName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.STATE");
					
					// valueOf throws if the extra is missing or names no PlayerState constant.
					final PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing shows the buttons as playing and resets the seek bar and time
						// label to zero before the track starts.
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						// The title is cleared only when statusText does not already equal the
						// no-track string.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so its rows can reflect the new
					// playback state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
				} else if ("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED".equals(action)) {
					
					if (activity.seekBar != null) {
						// The position defaults to 0 when the extra is absent, and the same value
						// drives both the seek bar and the formatted time label.
						final int pos = intent.getIntExtra("com.jalnevio.zainudinmz.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setCurrentTime(TimeFormatter.format(pos));
					}
					
				} else if ("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					
					String text = intent.getStringExtra("com.jalnevio.zainudinmz.extra.NOW_PLAYING_TEXT");
					// Missing or empty text falls back to the no-track string. Non-empty text is
					// blanked while the service is stopped, unless statusText already equals the
					// no-track string, which matches the Stopped case above.
					if (text == null || text.length()==0) {
						text = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null) {
							final PlayerState state = activity.audioService.getState();
							if (state == PlayerState.Stopped) {
								if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
									text = "";
								}
							}
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.jalnevio.zainudinmz.broadcast.ERROR".equals(action)) {
					final String message = intent.getStringExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE");
					// A null message leaves the current title unchanged.
					if (message != null) {
						activity.setTrackTitle(message);
					}
					
				}
			}
		}
	}
