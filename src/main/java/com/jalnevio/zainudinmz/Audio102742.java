/*
 * Runs the playlist screen: builds or loads the playlist, binds the audio and cache services in
 * onStart and releases them in onStop, and turns taps on rows, controls and menus into intents for
 * those services. A fixed playlist is built straight from the track arrays; an expandable one goes
 * through Audio102742_PlaylistManager, whose answers arrive by broadcast at the
 * PlaylistManagerReceiver. The package-visible fields (playlist, service, seekBar, statusText) are
 * shared with the receivers and helper runnables that update the controls. Play order and repeat
 * mode live in a named preferences file, while list position, player state and current track live
 * in the activity's own preferences. Track info is read in the background while a progress dialog
 * shows, and its fields survive restarts through the saved instance state.
 */
package com.jalnevio.zainudinmz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Playlist screen of playlist 102742: lists its tracks over the music controls, plays them through
 * the bound audio service, keeps play order and repeat mode, and shows track info.
 */
public class Audio102742 extends SherlockListActivity implements View.OnClickListener {

	private static final ActionBarTitleHelper titleHelper = new ActionBarTitleHelper();
	private static final String BUNDLE_LIST_STATE = "listState";
	private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String BUNDLE_LAST_BAD_METADATA_HTML = "LastBad7Html";
	private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";
	/**
	 * Dialog ids for showDialog; onCreateDialog and onPrepareDialog switch on them, and the two
	 * package-visible ones can be used from outside this class.
	 */
	private static final int DIALOG_INIT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int GET_TRACK_INFO_DIALOG = 3;
	/**
	 * The named file holds play order and repeat mode and is read on every getShuffleMode and
	 * getRepeatMode call. The PREFS_ keys for list index, list top, player state and current track
	 * go to getPreferences instead.
	 */
	private static final String PREFS = "com.jalnevio.zainudinmz.AudioActivity";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";
	private static final String PREFS_PLAYER_STATE = "playerState";
	/**
	 * One filename is passed on load, expand and save, so all three act on the same stored
	 * playlist.
	 */
	private static final String SAVE_FILENAME = "Audio102742_playlist.json";
	static final String EXPAND_URI = "Audio102742/playlist_549961_454869_102742";
	/**
	 * Context menu group ids. onContextItemSelected switches on the group, and each item's id
	 * carries the row index.
	 */
	private static final int MENU_RINGER = 1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;

	/**
	 * Stays -1 until onCreate reads the theme color; createShareIntent uses it for the fallback
	 * app title.
	 */
	private int themeColor = -1;
	/**
	 * Replaced in onStart from the podcast preferences; its ordinal travels in the START bind
	 * intent and in the Play button's intent.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Null until onCreate builds a fixed playlist or the PlaylistManagerReceiver installs a loaded
	 * or expanded one.
	 */
	Playlist playlist;
	/**
	 * Chooses the manager path for the playlist: loaded on create, saved on stop, loaded again or
	 * re-expanded on restart. Kept across restarts in the bundle.
	 */
	private boolean playlistExpandable;
	// Set while a loaded list is to start playing once the service is there.
	boolean pendingSelection;

	/**
	 * Each use in this class is guarded by a null check or by isPlayingPlaylist, which checks it;
	 * onDestroy clears it.
	 */
	AudioService service;
	boolean serviceBound;
	/**
	 * Marks that bindService was called for the audio connection, either in onStart or in
	 * playTrack. onStop unbinds on this flag, so an unbind matches a bind even when the connection
	 * never arrived.
	 */
	private boolean bindRequested;
	AudioCacheService cacheService;
	boolean cacheConnected;
	/**
	 * Holds bindService's return value, so onStop unbinds only a bind that succeeded.
	 */
	private boolean cacheBound;
	private final ServiceConnection audioConnection = new AudioServiceConnection(this);
	private final ServiceConnection cacheConnection = new AudioCacheConnection(this);
	/**
	 * At most one cache task runs, because refreshCacheStates cancels the previous one before
	 * starting another.
	 */
	private CacheUpdateTask cacheTask;

	/**
	 * Each receiver is non-null exactly while it is registered, from onStart to onStop.
	 */
	private Audio102742$AudioServiceReceiver audioReceiver;
	private Audio102742$SetRingtoneReceiver ringtoneReceiver;
	private Audio102742$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * seekBar and the other view fields are found lazily and may be null; onStop drops seekBar and
	 * the title view so they are looked up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private Toast toast;
	/**
	 * The last title passed to setTrackTitle, kept even when the view is missing. It is saved in
	 * the bundle, and the receivers compare it with the no-track text.
	 */
	String statusText;
	// Flipped by BlinkRunnable: the time label shows when it is set.
	boolean showTimeOnBlink;
	final ControlsVisibility timeBlinker = new ControlsVisibility(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	final Runnable progressUpdater = new ProgressUpdateRunnable(this);
	/**
	 * Created with the activity on the main thread, so work posted here, such as a background
	 * reader's results, runs on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * List scroll state from the bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made before the refresh menu item existed, replayed by onCreateOptionsMenu
	 * and saved in the bundle.
	 */
	private boolean progressPending;
	/**
	 * True only for an expandable playlist; it decides whether the menu keeps its refresh item.
	 */
	private boolean needRefreshAction;

	// The track whose info is being read, and the reader.
	AudioItem pendingItem;
	/**
	 * The running info reader, if any; onDestroy cancels it.
	 */
	FetchTask loadingTask;
	// A stream address whose status page could not be read; it is not asked again.
	volatile String lastFailedUrl;
	/**
	 * While true, onPrepareDialog refills the info dialog, and onCreate loads the playlist
	 * whatever its age.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved only while the dialog shows; new info starts again at 0.
	 */
	int trackInfoScrollY;

	/**
	 * The "Listening to" text of an item: its title with artist, album and year in parentheses
	 * when it has them, and the address of a remote track; the address alone without a title.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
				// only a year gives "Song (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else {
						text += year;
					}
					text += ")";
				}
				// A remote item also gets its address, e.g. "Song (A) " followed by the URI.
				if (item.isRemote()) {
					text += " " + item.getUri();
				}
			} else {
				// Without a title only the address is used; a null item leaves the text empty
				// inside the listening_to string.
				text = item.getUri() == null ? "" : item.getUri();
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Hands the track to SetRingtoneService. Refused with a toast without external storage, for a
	 * live stream, and for a ringtone on a device without a phone.
	 */
	private void setRingtone(int index, int ringtoneType) {
		// External storage is checked before anything else, so without it even a missing playlist
		// is reported as a storage problem.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			// getItem may return null, for example for an index outside the list, which gives the
			// could-not-get-item toast.
			AudioItem item = playlist.getItem(index);
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				// The service gets the item, the playlist folder and the type; its result comes
				// back as a broadcast to SetRingtoneReceiver.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
		}
	}

	/** Only the three RingtoneManager types have a name; any other throws. */
	private String getRingtoneTypeName(int type) {
		// Callers in this class pass only these three types, taken from the context menu groups.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; PHONE_TYPE_NONE is the device reporting
		// that it has no voice radio.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** Asks the manager for the saved playlist, accepted up to maxAge milliseconds old (0: any). */
	private void loadPlaylist(long maxAge) {
		// The PlaylistManagerReceiver handles the answer: PLAYLIST_LOADED installs the list, and
		// PLAYLIST_NOT_LOADED starts an expansion.
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.LOAD", null, this, Audio102742_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Hands an empty playlist to the manager, which fills it from the track arrays, saves it and
	 * answers with PLAYLIST_EXPANDED; the refresh spinner turns until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio102742_PlaylistManager.class);
		// Unlike the fixed playlist built in onCreate, no track arrays are given here; the manager
		// fills the list from the resource ids put in the intent below.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setSource(EXPAND_URI)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			// The intent carries only resource ids and the filename, so the playlist is handed
			// over through the manager's static current playlist before the service starts.
			Audio102742_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio102742_track_files);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio102742_track_titles);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio102742_track_descriptions);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio102742_track_types);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// When the builder returns null the old playlist stays, and the adapter is pointed at
			// it again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.SAVE", null, this, Audio102742_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		// The manager saves its static current playlist, so that playlist must be set before the
		// service starts; the intent only names the file.
		Audio102742_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Installs the adapter or repoints it at the playlist, restores the saved scroll position and
	 * plays a pending selection.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls keep it and swap the playlist,
				// which keeps the list's views.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102742));
			} else {
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the position that savePlaybackState stored in onPause; with nothing stored,
			// the list starts at row 0 with offset 0.
			listView.setSelectionFromTop(prefs.getInt(PREFS_LIST_INDEX, 0), prefs.getInt(PREFS_LIST_TOP, 0));
			if (pendingSelection) {
				// The flag is cleared first, so a later adapter update does not start the same
				// selection again.
				clearPendingSelection();
				playPendingSelection();
			}
		}
	}

	void clearPendingSelection() {
		pendingSelection = false;
	}

	/** Starts track 0 if the service is in auto-play, or idle with another playlist. */
	void playPendingSelection() {
		if (playlist != null && service != null) {
			// Example: a service idle on another playlist starts track 0 of this one; a busy
			// service playing another playlist, not in auto-play, is left alone.
			if (service.isAutoPlay() || (service.isIdle() && !playlist.isSamePlaylist(service.getPlaylist()))) {
				playTrack(0);
			}
		}
	}

	/** The playlist index the service is to select: this playlist's current track. */
	int currentPlaylistIndex() {
		// Gives -1 when there is no playlist, the same value Playlist uses for no current track.
		return playlist == null ? -1 : playlist.getCurrentIndex();
	}

	/**
	 * Hands a loaded playlist to the service without losing the playing track: the index of the
	 * service's item is carried over, found by item and then by address. A service holding an
	 * unrelated playlist is left alone.
	 */
	void setServicePlaylist(Playlist newPlaylist) {
		if (service != null && newPlaylist != null) {
			Playlist currentPlaylist = service.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this activity's own playlist object, the index is
				// left as it is and only the player state is copied.
				if (currentPlaylist != playlist) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service's list is at index 3 and its item there is the
					// service's current item, so the new list goes to index 3. Otherwise the item
					// is searched by equality and then by URI; if it is still not found, the index
					// stays -1 and the new list keeps its own current index.
					int index = currentPlaylist.getCurrentIndex();
					AudioItem serviceItem = service.getCurrentItem();
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), serviceItem)) {
						index = -1;
						if (serviceItem != null) {
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's state, so the row markers match what is
				// actually playing.
				newPlaylist.setPlayerState(service.getState());
			}
			// A service with no playlist at all gets the new one directly.
			service.setPlaylist(newPlaylist);
			service.syncPlaylist();
		}
	}

	/**
	 * Plays the playlist index: the service gets this playlist first, so TRACK_INDEX refers to
	 * it. Nothing happens before the service is bound.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The index is stored in the playlist first, so the service receives it as the current
			// index when syncPlaylist runs.
			playlist.setCurrentIndex(index);
		}
		// Reads the item from the adapter, so updateListAdapter must have installed one before a
		// track can play.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && service != null) {
			service.setPlaylist(playlist);
			service.syncPlaylist();
			service.setAutoResume(false);
			Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
			intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the view makes updateSeekBar show the new now-playing text.
			trackTitleView = null;
			// Without a binding, the same play intent both starts and binds the service, and
			// updateSeekBar waits for the connection.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Compares with isSamePlaylist rather than by identity, so a loaded copy of the same
		// playlist still counts.
		return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
	}

	/** Pause shows while the service plays this playlist, Play otherwise. */
	void updatePlayPauseButtons(boolean playing) {
		// A playing flag means nothing while the service plays another playlist, so Play stays
		// visible then.
		boolean active = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(active ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(active ? View.VISIBLE : View.GONE);
		}
	}

	void refreshPlaybackState() {
		updatePlayPauseButtons(service != null && service.isPlaying());
	}

	/** A paused service keeps its track: the time blinks as it does on a pause. */
	void showPausedState() {
		if (isPlayingPlaylist()) {
			startTimeBlinking();
		}
	}

	void startTimeBlinking() {
		timeBlinker.startBlinking();
	}

	void stopTimeBlinking() {
		timeBlinker.stopBlinking();
		// The label is made visible again, because blinking may have stopped while it was hidden.
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setTrackTitle(String title) {
		// statusText changes even if the view cannot be found, so the bundle still saves the
		// latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the seek bar up again (onStop drops it). It is enabled only while the service holds
	 * this playlist; while playing the position is updated every second.
	 */
	final void updateSeekBar() {
		// Looks the view up on every call, not lazily like the other setters.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (service.hasTrack()) {
					// The max is the duration in milliseconds, the same unit as the position
					// broadcasts.
					seekBar.setMax(service.getDuration());
					// The title is only filled in when the view was dropped, by playTrack or
					// onStop, so a title set by a broadcast, such as an error message, is not
					// overwritten otherwise.
					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}
					int position = service.getPosition();
					// A position of -1 means there is none yet; the bar shows 0 and the label
					// shows 0:00.
					seekBar.setProgress(position != -1 ? position : 0);
					setCurrentTimeText(position != -1 ? formatTime(position) : "0:00");
					int duration = service.getDuration();
					setTotalTimeText(duration != -1 ? formatTime(duration) : "0:00");
					if (service.isPlaying()) {
						// The updater is posted only while the service plays, so a paused track's
						// position stays put.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is set on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(service.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** A stored copy stays marked while its file is still in the cache folder. */
	static boolean isCacheFilePresent(Audio102742 activity, String uri) {
		// False while the cache service is not connected or the URI is empty; otherwise the answer
		// depends on whether the file at getItemPath exists.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getItemPath(uri)).exists();
	}

	/** Brings the list's cache states in line with the cache service, in the background. */
	void refreshCacheStates() {
		cancelCacheRefresh();
		// The activity is set on the task before execute, so the task can reach the screen and its
		// cache service.
		cacheTask = new CacheUpdateTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	void cancelCacheRefresh() {
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
	}

	/** Scrolls the list to the current track; false when there is none. */
	private boolean selectCurrentTrack() {
		int index = playlist == null ? -1 : playlist.getCurrentIndex();
		if (index == -1) {
			return false;
		}
		getListView().setSelection(index);
		return true;
	}

	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF; valueOf throws if the stored string is not a RepeatMode
		// name.
		return RepeatMode.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
	}

	final PlayOrder getShuffleMode() {
		return PlayOrder.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREFS_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
	}

	/**
	 * Applies the order to this playlist and the service's; the service's list is shuffled again
	 * only when its order differs, so both keep one sequence. The choice is stored.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// Choosing SHUFFLE again reshuffles this list each time.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// When the service holds the same object as this playlist, it was already shuffled
			// above and hasSameOrder holds, so it is not shuffled twice and the service plays the
			// order the list shows.
			if (order == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		// commit writes the choice synchronously, so the next getShuffleMode call reads it.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREFS_PLAYLIST_MODE, order.name()).commit();
		showToast(message);
	}

	private void setRepeatMode(RepeatMode repeat, String message) {
		if (service != null) {
			// The service gets the mode through its own setter, and this playlist is updated
			// separately, which covers a service holding a different playlist object.
			service.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		updateRepeatIndicator(repeat);
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREFS_REPEAT_MODE, repeat.name()).commit();
		showToast(message);
	}

	private void updateShuffleIndicator(PlayOrder order) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			icon.setImageResource(order == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (repeat) {
				case ONE_TRACK:
					icon.setImageResource(R.drawable.ic_indicator_repeat_one);
					break;
				case ALL_TRACKS:
					icon.setImageResource(R.drawable.ic_indicator_repeat_all);
					break;
				// OFF, and any mode not listed above, shows the off icon.
				default:
					icon.setImageResource(R.drawable.ic_indicator_repeat_off);
			}
		}
	}

	void refreshIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// One Toast is reused, so each message replaces the text of the last; the menu
				// choices pass null and show nothing.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/** Stores the first visible row with its offset, the player state and the current track. */
	private void savePlaybackState() {
		// Example: row 12 is the first visible row and is scrolled up by 30 px, so index 12 and
		// top -30 are stored and setSelectionFromTop restores the same view.
		View first = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt(PREFS_LIST_INDEX, getListView().getFirstVisiblePosition());
		editor.putInt(PREFS_LIST_TOP, first == null ? 0 : first.getTop());
		if (playlist != null) {
			// getPlayerState().name() is called on the playlist's state, so the playlist must have
			// one whenever a playlist exists.
			editor.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
			editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
		}
		editor.commit();
	}

	/**
	 * Share text: the service's now-playing text, else this playlist's current track, else the
	 * app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (service != null && service.hasTrack()) {
			String nowPlaying = service.getNowPlayingText();
			// The no-track text is never shared as a title.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = service.getCurrentItem();
			if (item != null && item.isRemote()) {
				// A remote track's address is appended, or used alone when there is no title text.
				text += (text.length() > 0 ? " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			// An empty text, for example with no service track and no current index, falls back to
			// the app title.
			text = getString(R.string.listening_to, ThemeSetup.getAppTitle(this, themeColor));
		}
		return createShareIntent(text);
	}

	private static Intent createShareIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/** Before the menu exists the request is kept and replayed in onCreateOptionsMenu. */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared as well, so onCreateOptionsMenu does not start the spinner
		// again.
		progressPending = false;
	}

	/** False for null and for the stream address whose status page failed before. */
	private boolean isNewMetadataUrl(String url) {
		return url != null && !url.equals(lastFailedUrl);
	}

	/** Stream info has arrived: the reading is over and the dialog is shown on the UI thread. */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		clearTrackInfoLoading();
		// The loading state is cleared before the post, so a restart after this point does not
		// read the same info again.
		uiHandler.post(new ShowTrackInfoTask2(this, item, metadata));
	}

	/**
	 * The fields of a live stream's info: its title with the song playing and the server's status
	 * lines; artist, album and year are blank. TrackMetadata.empty() counts as no metadata.
	 */
	void populateTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTitle = item.getTitle();
		trackInfoShoutcast = "";
		// TrackMetadata.empty() is compared by identity, so it must return the same instance each
		// time.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: the stream title, two line separators, then the song title, so the song
				// appears under the station name.
				trackInfoTitle += newline + newline + metadata.getSongTitle();
			}
			// A nonzero stream status reads as online, and zero as offline.
			trackInfoShoutcast = (metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ newline + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newline + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newline + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newline + getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** New info is shown from the top of the dialog. */
	void applyTrackInfoValues() {
		resetTrackInfoScroll();
		bindTrackInfoViews();
	}

	/** The playlist data holds nothing about a track beyond its item, so there is no info to keep. */
	void saveInfoToCache(String path) {
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** The info reading has ended: no reader runs and no track waits. */
	void clearTrackInfoLoading() {
		loadingTask = null;
		pendingItem = null;
	}

	/** Fills the info dialog's rows from the fields; a row without text is hidden. */
	void bindTrackInfoViews() {
		if (trackInfoView == null) {
			// Nothing is filled before onCreateDialog has inflated the info view.
			return;
		}
		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
		titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
		bindTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
		bindTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
		bindTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
		bindTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
		// The scroll position is restored only when the description row is shown; it is posted so
		// it runs after the view's pending layout.
		if (bindTrackInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			scrollView.post(new ScrollToPositionRunnable(this, scrollView));
		}
	}

	private boolean bindTrackInfoRow(int headingId, int lineId, int textId, String text) {
		// The heading, divider line and text of a row always share one visibility.
		boolean shown = text != null && text.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setVisibility(visibility);
		if (shown) {
			textView.setText(text);
		}
		return shown;
	}

	/**
	 * Starts reading the info of pendingItem: a live stream's status page (unless it failed
	 * before), an asset's tags under the playlist folder, or the tags at a remote track's address.
	 */
	private void startTrackInfoLoading() {
		AudioItem item = pendingItem;
		if (item == null) {
			// With no item, an error is posted instead of starting a reader.
			uiHandler.post(new TrackInfoErrorRunnable(this));
		} else if (item.getTrackType().isLiveStream()) {
			if (isNewMetadataUrl(item.getUri())) {
				MetadataTask2 task = new MetadataTask2(new AudioErrorListener(this, item));
				loadingTask = task;
				task.execute(item.getUri());
			} else {
				// A stream whose status page failed before skips the network, and the dialog shows
				// the item with empty metadata.
				showTrackInfo(item, TrackMetadata.empty());
			}
		} else if (item.isAsset()) {
			MetadataTask task = new MetadataTask(new TrackInfoCallback(this, item));
			loadingTask = task;
			try {
				String folder = playlist.getFolder();
				// Example: folder "a" and URI "b.mp3" open the asset "a/b.mp3"; an empty folder
				// opens "b.mp3".
				AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
				task.execute(file);
			} catch (IOException e) {
				// If the asset cannot be opened, the dialog still opens, showing the item without
				// tags.
				e.printStackTrace();
				clearTrackInfoLoading();
				uiHandler.post(new TrackInfoDialogRunnable(this, item));
			}
		} else {
			StreamInfoTask task = new StreamInfoTask(new TrackInfoCallback(this, item));
			loadingTask = task;
			task.execute(item.getUri());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		controlsStub.setLayoutResource(R.layout.music_controls);
		// The controls come from a ViewStub, so they must be inflated before the button lookups
		// below.
		View controls = controlsStub.inflate();
		((TextView) controls.findViewById(R.id.track_title)).setTextColor(ColorParser.parse("#bebebe"));
		// The buttons not found in the layout are skipped.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
			View button = findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		themeColor = ThemeSetup.getThemeColor(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeSetup.setupActionBar(actionBar, false, titleHelper.getTitle(this, "list"));
			ThemeSetup.applyTheme(this, actionBar, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean vanillaStart = true;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			lastFailedUrl = savedInstanceState.getString(BUNDLE_LAST_BAD_METADATA_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			// vanillaStart is false when an info read was interrupted; together with
			// showingTrackInfo it lets the playlist be loaded whatever its age.
			vanillaStart = pendingItem == null;
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			// The saved title is shown again before any broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(BUNDLE_REFRESH_IN_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}
		// An idle manager: an expandable playlist is loaded from its file (up to a day old, any
		// age while a dialog is restored); a fixed one is built from the track arrays. A running
		// manager answers by broadcast.
		if (!Audio102742_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio102742_track_types, R.array.Audio102742_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 accepts a saved file of any age.
				loadPlaylist(showingTrackInfo || !vanillaStart ? 0L : 86400000L);
			} else {
				playlist = new PlaylistExpander(this)
						.setSource(EXPAND_URI)
						.setTrackArrays(this, R.array.Audio102742_track_files, R.array.Audio102742_track_titles,
								R.array.Audio102742_track_descriptions, R.array.Audio102742_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, only a fresh start works out expandability; a restored
			// start keeps the values from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio102742_track_types, R.array.Audio102742_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already running shows the spinner now; a load in progress shows none.
			if (Audio102742_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		refreshIndicators();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		backgroundImage = ActivityTheme.apply(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeSetup.applyActionBarTheme(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getPlayerType(this);
		// The cache service is bound first, so the cache task that the audio connection starts
		// finds it.
		if (!cacheBound) {
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// bindRequested stops a second bind when playTrack has already bound the service.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.jalnevio.zainudinmz.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", playerType.ordinal());
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// TRACK_CHANGED is in the filter, but AudioServiceReceiver has no branch for it, so it
		// changes nothing.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.TRACK_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio102742$AudioServiceReceiver(this);
			registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.jalnevio.zainudinmz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio102742$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, filter);
		}
		// PLAYLIST_SAVED is registered, but PlaylistManagerReceiver has no branch for it.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio102742$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		// The seek bar is refreshed on every start, because onStop dropped it.
		updateSeekBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on the screen: an expanded playlist is expanded again, a saved one reloaded if it is
		// under a day old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio102742_PlaylistManager.readStatus(this);
			// Any other status, or a fixed playlist, leaves the list as it is.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved scroll state is applied once, after the list has its adapter.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position and current track are stored on every pause, ready for
		// updateListAdapter to restore.
		savePlaybackState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is saving or expanding it itself.
		if (playlistExpandable && !Audio102742_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		cancelCacheRefresh();
		// The unbind follows bindRequested rather than serviceBound, so a bind whose connection
		// has not arrived yet is still released.
		if (bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		// All three receivers were registered in onStart, so unregistering them here pairs with
		// that.
		unregisterReceiver(audioReceiver);
		audioReceiver = null;
		unregisterReceiver(ringtoneReceiver);
		ringtoneReceiver = null;
		unregisterReceiver(playlistManagerReceiver);
		playlistManagerReceiver = null;
		// The views are dropped, so updateSeekBar and playTrack's title logic look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		// Clears any spinner state so no spinner survives the stop.
		hideProgressIndicator();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// An unfinished reader is cancelled, so its result does not arrive for a destroyed screen.
		if (loadingTask != null) {
			loadingTask.cancel(true);
		}
		clearTrackInfoLoading();
		service = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(BUNDLE_LIST_STATE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is also kept in listState, so onResume can restore it without a restart.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);
		// A track whose info is still being read is read again after the restart.
		if (pendingItem != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(BUNDLE_LAST_BAD_METADATA_HTML, lastFailedUrl);
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll is read from the dialog only while it shows; otherwise no value is saved, and
		// onCreate restores the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(BUNDLE_REFRESH_IN_PROGRESS, progressPending);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (service != null) {
				service.setPlaylist(playlist);
				service.syncPlaylist();
				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				// The current index is sent, or 0 with no playlist; -1 is sent as it is when the
				// playlist has no current track.
				intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", playerType.ordinal());
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (service != null) {
				startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// While the service plays this playlist it moves; otherwise only the selection moves.
			if (isPlayingPlaylist()) {
				String action = id == R.id.prev ? service.getPreviousAction() : service.getNextAction();
				startService(new Intent(action, null, this, service.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					// Moving the selection without playback advances with MANUAL, then the rows
					// are redrawn to show the new current track.
					playlist.next(AdvanceReason.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Shuffle is off only in SEQUENTIAL mode; any other order is switched back to
			// SEQUENTIAL.
			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap goes OFF, one track, all tracks, and OFF again.
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each item's id is the row's playlist index.
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Rows outside the playlist get no menu.
		if (playlist != null && playlist.isValidIndex(index)) {
			menu.setHeaderTitle(playlist.getItem(index).getTitle());
			menu.add(MENU_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
			// The ringtone entry exists only on devices with a phone.
			if (isPhoneAvailable()) {
				menu.add(MENU_RINGER, index, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(MENU_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
			menu.add(MENU_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(MENU_SHARE, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		switch (item.getGroupId()) {
			case MENU_RINGER:
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				return true;
			case MENU_NOTIFICATION:
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				return true;
			case MENU_ALARM:
				setRingtone(index, RingtoneManager.TYPE_ALARM);
				return true;
			case MENU_SHARE: {
				AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
				if (audioItem != null) {
					startActivity(createShareIntent(buildNowPlayingText(audioItem)));
				} else {
					Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case MENU_TRACK_INFO: {
				AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
				if (audioItem != null) {
					// pendingItem is set before showDialog, because onPrepareDialog starts reading
					// that item.
					pendingItem = audioItem;
					showDialog(GET_TRACK_INFO_DIALOG);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_INIT:
				return DialogFactory.create(this);
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in a field, so bindTrackInfoViews can fill it in
				// later.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
						.setOnCancelListener(new DialogCancelListener(this)).create();
			case GET_TRACK_INFO_DIALOG: {
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog goes to TrackInfoCancelListener.
				progress.setOnCancelListener(new TrackInfoCancelListener(this));
				return progress;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				bindTrackInfoViews();
			}
		} else if (id == GET_TRACK_INFO_DIALOG) {
			// onPrepareDialog runs on each showing, so every time the progress dialog appears it
			// starts a new read of pendingItem.
			startTrackInfoLoading();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null) {
			ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
			if (share != null) {
				share.setShareHistoryFileName("share_history.xml");
				// The share intent is built once, when the menu is created, from the track known
				// at that moment.
				share.setShareIntent(createShareIntent());
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only an expandable playlist has the refresh item; a spinner asked for before the menu
		// existed turns now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null && shuffleItem.getSubMenu() != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			// The checked entry follows the stored mode, not the last menu choice.
			MenuItem checked = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			if (checked != null) {
				checked.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null && repeatItem.getSubMenu() != null) {
			int id;
			switch (getRepeatMode()) {
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
			}
			MenuItem checked = repeatItem.getSubMenu().findItem(id);
			if (checked != null) {
				checked.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (service != null) {
				startService(new Intent(service.getStopAction(), null, this, service.getClass()));
			}
		} else if (id == R.id.refresh) {
			// The list position is saved first, so updateListAdapter can restore it after
			// PLAYLIST_EXPANDED.
			savePlaybackState();
			expandPlaylist();
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			setRepeatMode(RepeatMode.OFF, null);
		} else if (id == R.id.repeat_mode_single) {
			setRepeatMode(RepeatMode.ONE_TRACK, null);
		} else if (id == R.id.repeat_mode_all) {
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		} else if (id == R.id.goto_current_track) {
			if (!selectCurrentTrack()) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		} else {
			// Other items go to the theme handler first, then to the superclass.
			return ThemeSetup.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}
}
