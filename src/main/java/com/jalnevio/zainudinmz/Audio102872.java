/*
 * Drives a list screen for one fixed playlist. It shows the tracks and sends play, pause, stop,
 * skip, shuffle and repeat commands to a bound AudioService, then mirrors that service's position
 * and state in a seek bar, time labels and play and pause buttons. Loading, expanding and saving
 * the playlist go to Audio102872_PlaylistManager by intent, and the results come back through
 * broadcast receivers registered in onStart and dropped in onStop, where the audio and cache
 * services are also bound and released. Shuffle and repeat choices persist in shared preferences,
 * while list scroll and track info dialog state survive recreation through the saved-instance
 * bundle.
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
 * Acts as its own click listener; onClick tells the transport buttons and the two indicator boxes
 * apart by view id.
 */
public class Audio102872 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; onCreate asks it for the action bar title under the key
	 * "list".
	 */
	private static ActionBarTitleHelper titleHelper = new ActionBarTitleHelper();
	/**
	 * -1 means not resolved yet; onCreate replaces it once with ThemeSetup.getThemeColor, and the
	 * share text fallbacks pass it to ThemeSetup.getAppTitle.
	 */
	int themeColor = -1;
	/**
	 * The list shown on screen, which can be a different object from the service's playlist;
	 * isCurrentPlaylistPlaying and setServicePlaylist compare the two before acting on either.
	 */
	Playlist playlist;
	/**
	 * onStart replaces this with the player type read from PodcastPreferences each time the screen
	 * starts.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Keys that onSaveInstanceState writes and onCreate reads back. Several key strings differ
	 * from their constant names, so both sides must use the constants and never the literals.
	 */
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
	private static final String BUNDLE_TRACK_INFO_GENRE = "TrackInfoGenre";
	private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String BUNDLE_STATUS_TEXT = "StatusText";
	/**
	 * Dialog ids for showDialog: onCreateDialog builds each one, and onPrepareDialog fills
	 * DIALOG_TRACK_INFO or starts the metadata fetch for GET_TRACK_INFO_DIALOG every time it is
	 * shown.
	 */
	static final int GET_TRACK_INFO_DIALOG = 3;
	static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_INIT = 0;
	/**
	 * Inflated when the info dialog is first created and reused after that; updateTrackInfoViews
	 * fills its children and onSaveInstanceState reads its scroll view.
	 */
	View trackInfoView;
	/**
	 * Text for the info dialog. fillTrackInfo writes these fields, the bundle carries them across
	 * recreation, and a null or empty value hides its section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoGenre;
	/**
	 * Vertical scroll of the info dialog. It is saved only while the dialog shows, and
	 * resetTrackInfoScroll zeroes it when another track's info is loaded.
	 */
	int trackInfoScrollY;
	/**
	 * Activity-wide preferences file holding the shuffle and repeat choice; the list position and
	 * player state go to getPreferences instead, which is a separate per-activity file.
	 */
	private static final String PREFS = "com.jalnevio.zainudinmz.AudioActivity";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";
	private static final String PREFS_PLAYER_STATE = "playerState";
	/**
	 * loadPlaylist, expandPlaylist and savePlaylist all pass this same name, so the manager reads
	 * back exactly what it saved.
	 */
	private static final String SAVE_FILENAME = "Audio102872_playlist.json";
	/**
	 * Source given to PlaylistExpander by both onCreate and expandPlaylist, so both build the list
	 * from the same origin.
	 */
	static final String EXPAND_URI =
		"Audio102872/playlist_549961_454869_102872";
	
	/**
	 * Track whose metadata is being fetched. It is set before showDialog(GET_TRACK_INFO_DIALOG)
	 * and saved in the bundle while it is non-null, and its presence on recreation makes onCreate
	 * treat the start as a restore.
	 */
	AudioItem pendingItem;
	FetchTask trackInfoTask;
	/**
	 * URL of a stream whose metadata fetch failed; isNewMetadataUrl refuses it. The field is
	 * volatile, so a write made on another thread is seen here.
	 */
	volatile String lastFailedUrl;
	/**
	 * True when the track arrays call for expansion by the manager; it gates the save in onStop,
	 * the resync in onRestart and the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks updateListAdapter to start track 0 the next time it runs with both a playlist and a
	 * service; onCreate clears it.
	 */
	boolean resyncPending;
	private Audio102872$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheStateUpdateTask cacheStateTask;
	private Parcelable listState;
	/**
	 * The refresh action in the action bar. It is null until the options menu is built, and stays
	 * null when the list cannot expand.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that a spinner was requested before refreshMenuItem existed, so onCreateOptionsMenu
	 * can show it once the menu is built.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * lists and is carried through the bundle.
	 */
	private boolean needRefreshAction;
	boolean trackInfoShowing;
	// Offset added to list positions to get playlist indices.
	private int listOffset;
	/**
	 * Cached view lookup. onStop and playTrack set it to null, and a null value also makes
	 * updateSeekBar reset the title from the service.
	 */
	private TextView trackTitleView;
	AudioService audioService;
	private Audio102872$AudioServiceReceiver audioReceiver;
	boolean cacheConnected;
    AudioCacheService cacheService;
    private Audio102872$SetRingtoneReceiver ringtoneReceiver;
	private static final int MENU_RINGER = 1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    /**
     * bindRequested is set as soon as bindService is called, before the connection reports back.
     * onStart and playTrack test it so the audio service is not bound twice, and onStop unbinds
     * only when it is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Holds the result of bindService, so onStop unbinds the cache connection only when that
     * binding succeeded.
     */
    private boolean cacheBound = false;
    /**
     * Switches for the row context menu and the share action. All are true here, and
     * onCreateContextMenu, onContextItemSelected and onCreateOptionsMenu each check them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
	boolean showTimeOnBlink = false;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView timeTotalView;
	private ImageView backgroundImage;

	String statusText;
	/**
	 * Created along with the activity, so posted tasks run on the thread that created it; track
	 * info results and errors are shown through it.
	 */
	private final Handler uiHandler = new Handler();
	private ServiceConnection audioConnection = new AltPlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new AltCacheConnection(this);
	/**
	 * Blinks the current-time text while playback is paused; startTimeBlinking and
	 * stopTimeBlinking drive it.
	 */
	ControlsVisibility timeBlinker = new ControlsVisibility(new AltBlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar, but only while the service is
	 * playing.
	 */
	Runnable progressTicker = new AltProgressUpdater(this);

	/**
	 * Gets text for the "Now Listening to" string.
	 * 
	 * @param item the audio item to be described.
	 * 
	 * @return the text that should be displayed for the item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Starts empty, so a null item still yields the listening_to text, with an empty argument.
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The details follow the title in parentheses, in artist, album, year order,
				// joined by ", ". For title "Song", artist "A", no album and year "1999", the text
				// becomes "Song (A, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					s += " (";
					if (hasArtist) {
						s += artist;
						if (hasAlbum) {
							s += ", " + album;
						}
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasAlbum) {
						s += album;
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasYear) {
						s += year;
					}
					s += ")";
				}
				// Remote items also get their URI after a space, so the example above becomes
				// "Song (A, 1999) " followed by the URI.
				if (item.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			} else {
				// Without a title, the URI alone stands in for it, or the empty string when the
				// URI is also null or empty.
				s = item.getUri();
				if (s == null || s.length() <= 0) {
					s = "";
				} else {
					s = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}

	private void setRingtone(int index, int ringtoneType) {
		// Each refusal ends in a long toast with no service call. The refusals are: external
		// storage not mounted, no playlist, an index out of range or a null item, a live stream,
		// and a ringtone request on a device with no phone radio. Notification and alarm sounds
		// skip the phone check.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type go to SetRingtoneService,
						// whose result broadcasts reach ringtoneReceiver, registered in onStart.
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager ones.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager service is asked to load the saved playlist file, and maxAge is passed as the
	 * maximum age in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// Only sends the request. The outcome arrives later as one of the manager broadcasts that
		// playlistManagerReceiver listens for, and this method never touches the playlist field.
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.LOAD", null, this, Audio102872_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Installs the adapter, or repoints the existing one, then restores the saved scroll position.
	 * While resyncPending is set, it starts track 0 if the service is in auto-play, or if the
	 * service is idle and holds a different playlist. The flag is then cleared so this happens
	 * once.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls keep that adapter and hand it the
			// current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102872));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset as savePlaybackState stored
			// them. With nothing stored, both default to 0, which scrolls the list to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREFS_LIST_INDEX, 0);
				int top = prefs.getInt(PREFS_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (resyncPending && playlist != null && audioService != null) {
				// Auto-play starts track 0 even when the service already holds this list, but an
				// idle service that already holds this same list is left alone.
				boolean listMatchesService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoPlay()) {
					playTrack(0);
				} else if (audioService.isIdle() && !listMatchesService) {
					playTrack(0);
				}
				resyncPending = false;
			}
		}
	}

	void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Compared by reference with TrackMetadata.empty(), the value passed when a fetch is
		// skipped; any other non-null metadata builds the stream report.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// The stream's current song is placed two line separators below the item title.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines in order: online or offline (a non-zero status counts as online), current
			// and unique listeners, peak listeners, maximum listeners and bitrate, each formatted
			// through a string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so updateTrackInfoViews hides those
		// sections; the genre fills the description section.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoGenre = item.getGenre();
	}

	void loadTrackInfoFor(AudioItem item, TrackMetadata metadata) {
		// Clears the fetch state first, so onSaveInstanceState stops saving the item, and then
		// posts the display through uiHandler instead of showing it inline.
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowTrackInfoTask3(this, item, metadata));
		}
	}

	/** What loadTrackInfoFor clears: the running info task and the item it loads. */
	void clearTrackInfoLoading() {
		trackInfoTask = null;
		pendingItem = null;
	}

	void clearPendingItem() { pendingItem = null; }

	/** The info of another track is shown from the top of the dialog. */
	void resetTrackInfoScroll() { trackInfoScrollY = 0; }

	static String getSecondsString(int millis) { return TimeFormatter.format(millis); }

	/** Trace point of the debug build; this build traces nothing. */
	static void dbg() {
	}

	/** The playlist data carries no artwork for a track, so there is none to show for it. */
	void updateNotification(String id) {
	}

	/** This screen plays its tracks from where they are, not only their offline copies. */
	static boolean onlyOfflinePlaylist() { return false; }

	/**
	 * Default reload window of 86400000 ms, which is 24 hours, the same age onRestart uses.
	 */
	void loadPlaylist() { loadPlaylist(86400000L); }

	void refreshAdapterAndSelectCurrent() {
		updateListAdapter(getListView());
		selectCurrentTrack();
	}

	/** Scrolls the list to the current track; false when there is none. */
	private boolean selectCurrentTrack() {
		// Maps a playlist index back to a list row by subtracting listOffset. With offset 2, index
		// 5 selects row 3; an index below the offset has no row, so the method returns false.
		int index = playlist == null ? -1 : playlist.getCurrentIndex();
		if (index == -1 || index - listOffset < 0) {
			return false;
		}
		getListView().setSelection(index - listOffset);
		return true;
	}

	void showPausedState() {
		// Blinks the time only when the service holds this screen's list, so pausing a different
		// playlist leaves the display steady.
		if (isCurrentPlaylistPlaying()) {
			startTimeBlinking();
		}
	}

	/** A stored copy is kept while its file is still in the cache folder. */
	static boolean isCacheFilePresent(Audio102872 owner, String uri) {
		// A null cacheService, as before binding, or an empty URI counts as no copy; otherwise the
		// path that the service reports is checked on disk.
		return owner.cacheService != null && uri != null && uri.length() > 0
				&& new File(owner.cacheService.getCacheFilePath(uri)).exists();
	}

	/** Brings the list's cache states in line with the cache service, in the background. */
	void refreshCacheStates() {
		// Any running refresh is cancelled first, so only one task updates the cache states at a
		// time.
		cancelCacheRefresh();
		cacheStateTask = new CacheStateUpdateTask();
		cacheStateTask.owner = this;
		cacheStateTask.execute();
	}

	void cancelCacheRefresh() {
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
	}

	private void updateShuffleIndicator(PlayOrder order) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (order) {
				case SEQUENTIAL:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	private void setShuffleMode(PlayOrder order, String toast) {
		// Applies the order to the screen's list, then to the service's list, then updates the
		// icon, stores the choice and shows the toast when one is given.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when hasSameOrder reports a different order
				// from the local list; otherwise it keeps the order the local shuffle just
				// produced.
				boolean matches = false;
				if (playlist != null) {
					matches = servicePlaylist.hasSameOrder(playlist);
				}
				if (!matches) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, order.name());
				// commit writes before returning, so the next getShuffleMode call reads the new
				// choice.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (repeat) {
				case OFF:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	private void setRepeatMode(RepeatMode repeat, String toast) {
		// Unlike the shuffle setting, both the service and the local list take the mode directly,
		// with no order comparison.
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		updateRepeatIndicator(repeat);
		SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, repeat.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing is true and the service holds this screen's
		// list; every other case shows the play button.
		boolean playerActive = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playerActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playerActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns false for null or for the URL already recorded as failed, so the same failing metadata
	 * fetch is not retried.
	 */
	boolean isNewMetadataUrl(String url) {
		return url != null && !url.equals(lastFailedUrl);
	}

	void playTrack(int position) {
		// position is a playlist index: onListItemClick adds listOffset before calling, and
		// updateListAdapter passes 0.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item is looked up through the adapter at the same position. A null item or a missing
		// service leaves the call with no effect beyond moving the current index.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				// The service receives this playlist and a sync before the play intent, which
				// carries the track index.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached title view makes the next updateSeekBar reset the title from
				// the service's now-playing text.
				trackTitleView = null;
				// When the service is not bound yet, it is bound with the same intent; otherwise
				// the seek bar refreshes at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	void setServicePlaylist(Playlist newPlaylist) {
		// Hands a newly loaded or expanded list to the service while keeping the playing track.
		// When the service holds a list other than this screen's, and that list is not the same
		// playlist as newPlaylist, the method returns and the service keeps its own list.
		if (audioService != null) {
			if (newPlaylist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null) {
					Playlist.init();
					if (!currentPlaylist.isEqualTo(playlist)) {
						if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
							return;
						}
						// Prefers the service list's current index when the item there matches the
						// service's current item. Otherwise it searches newPlaylist for that item,
						// first with indexOf and then by URI; for example, if the item at old
						// index 4 no longer matches but the playing item sits at 6 in newPlaylist,
						// 6 becomes current.
						int newPlayingPosition = currentPlaylist.getCurrentIndex();
						boolean hasPlayingTrack = false;
						if (newPlayingPosition != -1) {
							AudioItem playingItem = currentPlaylist.getItem(newPlayingPosition);
							AudioItem serviceItem = audioService.getCurrentItem();
							hasPlayingTrack = AudioItem.isSameItem(playingItem, serviceItem);
						}
						if (!hasPlayingTrack) {
							AudioItem oldItem = audioService.getCurrentItem();
							if (oldItem != null) {
								newPlayingPosition = newPlaylist.indexOf(oldItem);
								if (newPlayingPosition == -1) {
									newPlayingPosition = newPlaylist.indexOfUri(oldItem.getUri());
								}
							} else {
								newPlayingPosition = -1;
							}
						}
						// An index of -1, or one past the end, leaves newPlaylist's current index
						// unchanged.
						if (newPlaylist.isValidIndex(newPlayingPosition)) {
							newPlaylist.setCurrentIndex(newPlayingPosition);
						}
					}
					// The service's player state is copied whenever the service already had a
					// list, including when that list equals this screen's.
					newPlaylist.setPlayerState(audioService.getState());
				}
				audioService.setPlaylist(newPlaylist);
				audioService.syncPlaylist();
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused and given new text, so quick successive messages replace each
			// other instead of queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		String name = null;
		// Only the three RingtoneManager types have names; any other type throws
		// IllegalArgumentException, so callers must pass one of them.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio102872_PlaylistManager.class);
		// The new list is built from EXPAND_URI with the stored shuffle and repeat modes and
		// handed to the manager through setCurrentPlaylist. The manager then fills it from the
		// four resource arrays and saves it under SAVE_FILENAME, and the spinner stays until
		// hideProgressIndicator runs. A null build shows a toast and redraws the current list
		// instead.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setSource(EXPAND_URI)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio102872_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio102872_track_files);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio102872_track_titles);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio102872_track_descriptions);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio102872_track_types);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
			intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText keeps the text even while the view is missing, so onSaveInstanceState can
		// restore the title after recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (settings != null) {
			// The stored name wins, with OFF as the default when none is stored.
			// RepeatMode.valueOf throws IllegalArgumentException for an unknown name and never
			// returns null, so the fallbacks below run only when no preferences object is
			// returned.
			mode = RepeatMode.valueOf(settings.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (settings != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default.
			order = PlayOrder.valueOf(settings.getString(PREFS_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	private void savePlaybackState() {
		// Stores the first visible row and its top edge in pixels. The top is negative for a row
		// partly scrolled off, for example -20 for a row 20 px above the edge, and
		// setSelectionFromTop replays the same offset.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREFS_LIST_INDEX, index);
				editor.putInt(PREFS_LIST_TOP, top);
				// Player state and current index are saved only when a playlist exists; the scroll
				// position is saved in any case.
				if (playlist != null) {
					editor.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isCurrentPlaylistPlaying() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			// Decided by isSamePlaylist, so with a bound service a false result means the service
			// holds some other list.
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return isPlaying;
	}

	/**
	 * Stops timeBlinker and pins the current-time text visible.
	 * startTimeBlinking does the reverse.
	 */
	void stopTimeBlinking() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE reports no
		// phone, and that blocks setting a ringtone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// Text priority: first the service's now-playing text when it has a track and the text is
		// not the no_track string, with the URI added for remote items; then the local current
		// item through buildNowPlayingText; then a listening_to message with the app title.
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String artistAndTitle = audioService.getNowPlayingText();
			if (artistAndTitle != null && artistAndTitle.length() > 0 && !artistAndTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, artistAndTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			String name = ThemeSetup.getAppTitle(this, themeColor);
			nowPlaying = getString(R.string.listening_to, name);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	private void showProgressIndicator() {
		// Before the options menu exists, refreshMenuItem is null, so the request is parked in
		// progressPending and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.jalnevio.zainudinmz.R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideProgressIndicator() {
		// Also clears progressPending, so a spinner requested earlier does not appear on the next
		// menu build.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Re-finds the seek bar each call because onStop clears it. While playing it reposts
	 * progressTicker after 1000 ms to keep the position ticking.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean empty = false;
			if (audioService != null) {
				boolean showSeekBar = isCurrentPlaylistPlaying();
				if (showSeekBar) {
					seekBar.setEnabled(true);
					if (audioService.hasTrack()) {
						// The bar's range is the duration the service reports, and its progress is
						// the position in the same unit, so the two stay aligned.
						seekBar.setMax(audioService.getDuration());
						if (trackTitleView == null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						String time = "0:00";
						int pos = audioService.getPosition();
						// A position of -1 means none is known, so the bar falls back to 0 and the
						// time to "0:00"; a duration of -1 also shows "0:00".
						if (pos != -1) {
							seekBar.setProgress(pos);
							time = TimeFormatter.format(pos);
						} else {
							seekBar.setProgress(0);
						}
						setCurrentTime(time);
						time = "0:00";
						int duration = audioService.getDuration();
						if (duration != -1) {
							time = TimeFormatter.format(duration);
						}
						setTotalTimeText(time);
						// Only a playing service reposts the ticker, so a paused track stops
						// refreshing until updateSeekBar is called again.
						if (audioService.isPlaying()) {
							seekBar.postDelayed(progressTicker, 1000);
						}
					} else {
						seekBar.setProgress(0);
					}
					// The listener is attached again on each call, because a bar found anew after
					// onStop would otherwise have none.
					seekBar.setOnSeekBarChangeListener(new AltPlayerSeekListener(this));
					updatePlayPauseButtons(audioService.isPlaying());
				} else {
					empty = true;
				}
			} else {
				empty = true;
			}
			// With no service, or with the service holding another list, the bar is disabled but
			// keeps its last progress.
			if (empty) {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The playlist object goes to the manager through the static setCurrentPlaylist before the
		// save intent starts, so the save has a list to write.
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.SAVE", null, this, Audio102872_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		Audio102872_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts timeBlinker. It is used when playback pauses.
	 */
	void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void refreshIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback resumes from the list's current index, or 0 when there is no
					// playlist; the player type extra is 0, as in onStart.
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// While the service holds this list, prev and next go to the service. Otherwise
				// only the local current index moves and the rows redraw, and with no playlist a
				// toast reports the error.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder order = getShuffleMode();
				// Shuffle toggles between its two orders; repeat cycles OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, each step with a toast.
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// The item id carries the row position and the group id carries the action, as
		// onCreateContextMenu added them. Adding listOffset turns the row into a playlist index,
		// so row 3 with offset 0 is index 3. Id -1 and unknown groups go to the superclass.
		int menuItemId = item.getItemId();
		if (menuItemId != -1) {
			int index = listOffset + menuItemId;
			switch (item.getGroupId()) {
				case MENU_RINGER:
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_NOTIFICATION:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_ALARM:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_SHARE:
					if (shareEnabled) {
						// Shares the row that was chosen, not the playing track; a null item or a
						// missing playlist shows a toast and starts nothing.
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String nowPlaying = buildNowPlayingText(audioItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ThemeSetup.getAppTitle(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// pendingItem must be set before showDialog, because onPrepareDialog
							// reads it to choose and start the metadata fetch.
							pendingItem = audioItem;
							showDialog(GET_TRACK_INFO_DIALOG);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.jalnevio.zainudinmz.R.layout.audio_list);
		// The controls layout is inflated into the stub; if inflation yields no view, the stub is
		// hidden.
		ViewStub audioStub = (ViewStub) findViewById(R.id.music_controls);
		if (audioStub != null) {
			audioStub.setLayoutResource(com.jalnevio.zainudinmz.R.layout.music_controls);
			audioStub.setInflatedId(-1);
			View audioFrame = audioStub.inflate();
			if (audioFrame == null) {
				audioStub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) audioFrame.findViewById(com.jalnevio.zainudinmz.R.id.track_title);
				if (text != null) {
					try {
						// An invalid colour string throws IllegalArgumentException, which leaves
						// the default text colour in place.
						text.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ignore) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View wrapper = findViewById(R.id.indicator_shuffle_box);
		if (wrapper != null) {
			wrapper.setOnClickListener(this);
		}
		wrapper = findViewById(R.id.indicator_repeat_box);
		if (wrapper != null) {
			wrapper.setOnClickListener(this);
		}
		// Resolved only once; a value that is already set is kept.
		if (themeColor == -1) {
			themeColor = ThemeSetup.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeSetup.setupActionBar(actionBar, false, titleHelper.getTitle(this, "list"));
			ThemeSetup.applyTheme(this, actionBar, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB colour: alpha 0x7F, about half opaque, over gray 0x333333.
			view.setBackgroundColor(0x7F333333);
		}
		boolean vanillaStart = true;
		// Restores the dialog text, the status title and the refresh flags. A saved pendingItem
		// marks a restore in the middle of a track info fetch.
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
			lastFailedUrl = savedInstanceState.getString(BUNDLE_LAST_BAD_METADATA_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				vanillaStart = false;
			}
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
			trackInfoGenre = savedInstanceState.getString(BUNDLE_TRACK_INFO_GENRE);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(BUNDLE_REFRESH_IN_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}
		resyncPending = false;
		// While the manager is idle, an expandable list is loaded from the saved file, and any
		// other list is built straight from the resource arrays and shown at once. A restore with
		// the info dialog open or a fetch pending passes a max age of 0 instead of 24 hours.
		if (!Audio102872_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio102872_track_types, R.array.Audio102872_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean restoringDialog = trackInfoShowing || !vanillaStart;
				long expiry = 0L;
				if (!restoringDialog) {
					expiry = 86400000L;
				}
				loadPlaylist(expiry);
			} else {
				playlist = new PlaylistExpander(this)
						.setSource(EXPAND_URI)
						.setTrackArrays(this, R.array.Audio102872_track_files, R.array.Audio102872_track_titles,
								R.array.Audio102872_track_descriptions, R.array.Audio102872_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				updateListAdapter(listView);
				refreshIndicators();
			}
		} else {
			// While the manager is busy, no second load starts, because its result broadcast is
			// still coming; the spinner shows if it is expanding. Expandability is worked out only
			// on a fresh start, since a restore already read it from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio102872_track_types, R.array.Audio102872_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio102872_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, contentLayout);

		backgroundImage = ActivityTheme.apply(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each action is added with the row position as its item id and the action as its group,
		// which onContextItemSelected decodes. Rows outside the playlist get no items. Track info
		// needs a non-null item, and the ringtone entry also needs a phone radio.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(MENU_RINGER, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// DIALOG_INIT comes from DialogFactory, DIALOG_TRACK_INFO wraps trackInfoView in a dialog
		// with an OK button, and GET_TRACK_INFO_DIALOG is an indeterminate spinner;
		// onPrepareDialog fills or starts them each time they are shown.
		switch (id) {
			case DIALOG_INIT:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
						.setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
				break;
			case GET_TRACK_INFO_DIALOG: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTrackInfoOnCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.jalnevio.zainudinmz.R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so it reflects the track playing when the
		// menu is created.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(com.jalnevio.zainudinmz.R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(com.jalnevio.zainudinmz.R.id.share);
		}
		inflater.inflate(com.jalnevio.zainudinmz.R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable lists, and a spinner requested earlier is
		// applied once the item is found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(com.jalnevio.zainudinmz.R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(com.jalnevio.zainudinmz.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// An unfinished metadata fetch is cancelled, and the service and background image
		// references are dropped as the activity goes away.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows map to playlist indices by adding listOffset, and a negative result is ignored.
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// suppressMenu marks an item as handled here. The rest, including shuffle choices and
		// repeat choices made with no playlist, go to ThemeSetup.handleMenuItem and then to the
		// superclass.
		boolean suppressMenu = false;
		switch (item.getItemId()) {
			case com.jalnevio.zainudinmz.R.id.stop:
				suppressMenu = true;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case com.jalnevio.zainudinmz.R.id.refresh:
				suppressMenu = true;
				// The scroll position is saved before expanding, so updateListAdapter can restore
				// it when the new list arrives.
				savePlaybackState();
				expandPlaylist();
				break;
			case com.jalnevio.zainudinmz.R.id.share:
				suppressMenu = true;
				startActivity(createShareIntent());
				break;
			case com.jalnevio.zainudinmz.R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case com.jalnevio.zainudinmz.R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case com.jalnevio.zainudinmz.R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					suppressMenu = true;
				}
				break;
			case com.jalnevio.zainudinmz.R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					suppressMenu = true;
				}
				break;
			case com.jalnevio.zainudinmz.R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					suppressMenu = true;
				}
				break;
			case com.jalnevio.zainudinmz.R.id.goto_current_track: {
				if (!selectCurrentTrack()) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				suppressMenu = true;
				break;
			}
		}
		return suppressMenu ? true :
				ThemeSetup.handleMenuItem(this, item) ? true :
						super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position and playback index are stored each time the screen leaves the
		// foreground.
		savePlaybackState();
	}

	/** Fills the open track info dialog's views from the trackInfo fields; an empty field hides its line. */
	void updateTrackInfoViews() {
		// Does nothing until the dialog has been created and flagged as showing.
		if (trackInfoShowing && trackInfoView != null) {
			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				// A missing title shows the track_has_no_title string instead of hiding the line,
				// unlike the other sections.
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleText.setText(trackInfoTitle);
				} else
					titleText.setText(getString(R.string.track_has_no_title));
			}
			View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
			View artistBox = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.VISIBLE);
				}
				if (artistBox != null) {
					artistBox.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.GONE);
				}
				if (artistBox != null) {
					artistBox.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}
			View albumLabel = trackInfoView.findViewById(R.id.album_heading);
			View albumBox = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumLabel != null) {
					albumLabel.setVisibility(View.VISIBLE);
				}
				if (albumBox != null) {
					albumBox.setVisibility(View.VISIBLE);
				}
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumLabel != null) {
					albumLabel.setVisibility(View.GONE);
				}
				if (albumBox != null) {
					albumBox.setVisibility(View.GONE);
				}
				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}
			View yearLabel = trackInfoView.findViewById(R.id.year_heading);
			View yearBox = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearLabel != null) {
					yearLabel.setVisibility(View.VISIBLE);
				}
				if (yearBox != null) {
					yearBox.setVisibility(View.VISIBLE);
				}
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearLabel != null) {
					yearLabel.setVisibility(View.GONE);
				}
				if (yearBox != null) {
					yearBox.setVisibility(View.GONE);
				}
				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}
			View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastBox = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastLabel != null) {
					shoutcastLabel.setVisibility(View.VISIBLE);
				}
				if (shoutcastBox != null) {
					shoutcastBox.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastLabel != null) {
					shoutcastLabel.setVisibility(View.GONE);
				}
				if (shoutcastBox != null) {
					shoutcastBox.setVisibility(View.GONE);
				}
				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}
			View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
			View descriptionBox = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
			// The genre fills the description section; when it shows, a task posted to the scroll
			// view restores the saved scroll offset later on the UI thread.
			if (trackInfoGenre != null && trackInfoGenre.length() > 0) {
				if (descriptionLabel != null) {
					descriptionLabel.setVisibility(View.VISIBLE);
				}
				if (descriptionBox != null) {
					descriptionBox.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(trackInfoGenre);
					descriptionText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ScrollToPositionTask3(this, scrollView));
					}
				}
			} else {
				if (descriptionLabel != null) {
					descriptionLabel.setVisibility(View.GONE);
				}
				if (descriptionBox != null) {
					descriptionBox.setVisibility(View.GONE);
				}
				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			updateTrackInfoViews();
		} else if (id == GET_TRACK_INFO_DIALOG) {
			// Chooses a metadata fetch by track type: live streams fetch stream HTML, assets read
			// a file descriptor relative to the playlist folder, and anything else is read from
			// its URI. Results come back through callbacks that call loadTrackInfoFor.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					// A stream whose URL failed before skips the fetch and shows the item with
					// empty metadata.
					if (isNewMetadataUrl(url)) {
						pendingItem = item;
						PlaybackErrorListener callback =
								new PlaybackErrorListener(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						trackInfoTask = task;
						task.execute(url);
					} else
						loadTrackInfoFor(item, TrackMetadata.empty());
				} else {
					pendingItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(
								callback);
						trackInfoTask = task;
						try {
							String url = item.getUri();
							String folder = playlist.getFolder();
							// Asset paths are relative to the playlist folder when it is set:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor file = getAssets().openFd(url);
							task.execute(file);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTask4(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new ShowTrackInfoErrorTask2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries matching the stored shuffle and repeat
		// modes are checked.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder order = getShuffleMode();
				MenuItem childItem = shuffleMenu.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (childItem != null) {
					childItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeat) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
				}
				MenuItem selected = repeatMenu.findItem(id);
				if (selected != null) {
					selected.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists resync. An EXPANDED status runs the expansion again, a SAVED
		// status reloads the file with a 24 hour maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio102872_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L; // max age of 24 hrs
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list scroll state is held until onResume, which applies it once and then clears it.
		listState = state.getParcelable(BUNDLE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// pendingItem is written only when non-null, so onCreate reads null once a fetch has
		// finished. The dialog scroll is read only while the dialog shows; otherwise the key is
		// left out and onCreate defaults it to 0.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(BUNDLE_LAST_BAD_METADATA_HTML, lastFailedUrl);
		outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_GENRE, trackInfoGenre);
		outState.putBoolean(BUNDLE_REFRESH_IN_PROGRESS, progressPending);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeSetup.applyActionBarTheme(actionBar, themeColor);
		PlayerType type = PodcastPreferences.getPlayerType(this);
		if (type != playerType) {
			playerType = type;
		}
		// The cache service is bound first, so the cache sync that the audio connection runs finds it.
		if (!cacheBound) {
			// cacheBound records whether the bind succeeded, so a failed bind is tried again on
			// the next start.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Binds the audio service unless a bind from playTrack or an earlier onStart is still in
		// effect.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.jalnevio.zainudinmz.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters all three
		// and sets them to null, so the next onStart registers them again.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.TRACK_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio102872$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.jalnevio.zainudinmz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio102872$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio102872$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Draws the seek bar once here; it stays disabled until the audio service is connected and
		// holds this list.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is still loading or expanding it.
		if (playlistExpandable) {
			if (!Audio102872_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding follows the request flag rather than serviceBound, so a bind still in progress
		// is released too.
		if (bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Views cached in fields are dropped, so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityHooks.onStop(this);
	}
}
