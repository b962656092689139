/*
 * A list activity that shows a playlist of tracks and drives playback through a bound
 * AudioService, with downloads and cached copies through a bound AudioCacheService. When the track
 * resources are expandable, the playlist comes from the Audio102874_PlaylistManager service
 * through load, expand and save requests, and its results arrive by broadcast. Otherwise the
 * playlist is built directly from resource arrays. The activity's playlist and the service's
 * playlist are separate objects: syncServicePlaylist and playTrack push one to the other, and
 * isPlayingPlaylist gates seek bar, button and broadcast handling on whether they match. onStart
 * binds both services and registers the three receivers, and onStop saves, cancels tasks, unbinds
 * and unregisters, so starts and stops must pair up. Shuffle and repeat modes persist in shared
 * preferences, the list scroll position in the activity's own preferences, and track-info dialog
 * state in the saved instance bundle.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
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

public class Audio102874 extends SherlockListActivity implements View.OnClickListener {
	static private ActionBarTitleHelper titleHelper = new ActionBarTitleHelper();
	private TextView totalTimeView;
	/**
	 * -1 marks the colour as not yet resolved; onCreate asks ThemeSetup only while it is still -1,
	 * and the value also feeds the fallback share text.
	 */
	int themeColor = -1;
	
	/**
	 * Keys under which onSaveInstanceState stores the track-info dialog state, refresh flags and
	 * status text. onCreate reads them back, except LIST_STATE_KEY, which onRestoreInstanceState
	 * reads.
	 */
	static final private String GETTING_TRACK_INFO = "GettingTrackInfo";
	static final private String LAST_BAD7_HTML = "LastBad7Html";
	static final private String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final private String TRACK_INFO_TITLE = "TrackInfoTitle";
	static final private String TRACK_INFO_ARTIST = "TrackInfoArtist";
	static final private String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	static final private String TRACK_INFO_YEAR = "TrackInfoYear";
	static final private String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	static final private String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	static final private String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	static final private String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	static final private String NEED_REFRESH_ACTION = "NeedRefreshAction";
	static final private String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	static final private String LIST_STATE_KEY = "listState";
	static final private String STATUS_TEXT = "StatusText";
	private static boolean startupEnabled = true;
	/**
	 * One file name serves load, expand and save requests, so the manager reads back exactly what
	 * it last wrote.
	 */
	final static private String PLAYLIST_FILENAME = "Audio102874_playlist.json";
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * When true, the next bindList that has both a playlist and a service may auto-start track 0
	 * and then clears the flag. onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	private Toast toast = null;
	/**
	 * Added to list positions to get playlist indexes, as in onListItemClick and the context menu;
	 * selectCurrentTrack subtracts it to go the other way.
	 */
	private int listOffset;
	/**
	 * The activity's own playlist, package-private so the receivers can replace it when the
	 * manager loads or expands a list.
	 */
	Playlist playlist;
	/**
	 * True when the track resources must be expanded by the playlist manager. It decides between
	 * loading and direct building in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Cached view; onStop nulls it and updateSeekBar or resetProgress look it up again.
	 */
	SeekBar seekBar;
    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView albumArtView;
    
    /**
     * Null until the service connection supplies it and again after onDestroy; uses either test it
     * for null or go through isPlayingPlaylist, which does.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
    boolean cacheConnected;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
    /**
     * True once bindService for the cache service has returned true; onStop unbinds only then and
     * clears it, so the next onStart binds again.
     */
    private boolean cacheBinding;
    
    boolean serviceConnected = false;
    /**
     * Records that a bind to the audio service was requested, letting onStart avoid a second bind
     * and onStop know an unbind is due.
     */
    private boolean serviceBinding = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context-menu entries and the
     * share action; all start true.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareMenuVisible = true;

    private Audio102874$AudioServiceReceiver audioServiceReceiver;
    private Audio102874$SetRingtoneReceiver ringtoneReceiver;
    private Audio102874$PlaylistManagerReceiver playlistManagerReceiver;
    
     /**
      * Created with the activity, so posted metadata results and error runnables run on the thread
      * that created it.
      */
     private final Handler handler = new Handler();
     
     private int displayRotation = -1;
     /**
      * Last text given to setTrackTitle. It is saved across recreation, and both receivers compare
      * it with the no_track string before blanking the title.
      */
     String statusText;

     /**
      * Toggles the current-time view while paused; startTimeBlinking and stopTimeBlinking drive
      * it.
      */
     ControlsVisibility timeBlinker = new ControlsVisibility(new VisibilityBlinkRunnable(this));
	 /**
	  * Posted on the seek bar one second after updateSeekBar finds the service playing.
	  */
	 Runnable progressUpdater = new ProgressUpdateRunnable3(this);
	 
	 /**
	  * List scroll state held from onRestoreInstanceState until onResume applies and clears it.
	  */
	 private Parcelable listState;
	 
	 int trackInfoScrollY;
	 /**
	  * Compared by isNewMetadataUrl and kept in the saved bundle; volatile makes a write on one
	  * thread visible to reads on another.
	  */
	 volatile String lastFailedUrl;
	 private CacheRefreshTask3 cacheTask;
	 /**
	  * Track-info dialog text, filled by fillTrackInfo and drawn by onPrepareDialog; a null or
	  * empty field hides its heading, divider and text.
	  */
	 String trackInfoTitle;
	 String trackInfoArtist;
	 String trackInfoAlbum;
	 String trackInfoYear;
	 String trackInfoShoutcast;
	 String trackInfoDescription;
	 /**
	  * onPrepareDialog fills the info view only while this is true. It also chooses the load age
	  * in onCreate and whether the dialog's scroll offset is saved.
	  */
	 boolean showingTrackInfo;
	 boolean showTimeOnBlink = false;

	 private MenuItem refreshMenuItem;
	 private boolean refreshPending;
	 private boolean needRefreshAction;
	 
	 /**
	  * Item whose info is being fetched. It is saved in the bundle so a recreated activity knows a
	  * lookup was under way, and dialog 3 reads it to start that lookup.
	  */
	 AudioItem pendingItem;
	 FetchTask infoLoadTask;
	 InfoLoader pendingTask;
	 
	 private View trackInfoView;
	 
    /**
     * Builds the "listening to" text for a track. For example, title "Song", artist "A", no album
     * and year "1999" give "Song (A, 1999)"; a visible URI is appended after a space. A null item
     * gives the listening_to text around an empty string.
     */
    private String describeTrack(AudioItem item) {
		String titleStr = "";

		if (item != null) {
			titleStr = item.getTitle();
			// Without a title the URI stands alone, with no artist, album, year or appended URI.
			if ((titleStr == null) || (titleStr.length() <= 0)) {
				String temp = item.getUri();
				if ((temp != null) && (temp.length() > 0))
					titleStr = item.getUri();
				else
					titleStr = "";
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				// Parentheses appear only if at least one part is non-empty, and commas go only
				// between parts that are present: album "B" alone gives "Song (B)".
				if (hasArtist || hasAlbum || hasYear) {
					titleStr += " (";
					if (hasArtist) {
						titleStr += artist;
						if (hasAlbum)
							titleStr += ", " + album;
						if (hasYear)
							titleStr += ", " + year;
					}
					else {
						if (hasAlbum) {
							titleStr += album;
							if (hasYear)
								titleStr += ", " + year;
						} 
						else {
							if (hasYear)
								titleStr += year;
						}
					}
					titleStr += ")";
				}
				if (item.isUriVisible())
					titleStr += " " + item.getUri();
			}
		}

		// The result always passes through the listening_to format string, so callers never get a
		// bare title.
		return getString(R.string.listening_to, titleStr);
	}

	/**
	 * Checks in turn external storage, a playlist, a valid index, a non-live item and, for
	 * ringtones, a phone radio, and shows a toast for the first check that fails. Only then does
	 * it start SetRingtoneService with the item, the playlist folder and the sound type.
	 */
	private void setAsSound(int position, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), 
							Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG).show();
					}
					else {
						// The ringtone service's RINGTONE_SET or ERROR reply reaches
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
					
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), 
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by the
	 * playlist manager receiver; maxAgeMillis goes along with the request unchanged.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.LOAD", null, this, Audio102874_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
		
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so scroll state and
	 * adapter identity survive reloads. A null list view makes the whole call a no-op.
	 */
	void bindList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102874));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restores the first visible row and its pixel offset that saveListPosition stored,
			// defaulting to row 0 at offset 0.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-start happens when the service always auto-starts, or auto-starts on new lists
			// and this list does not match its current one. The flag is cleared either way, so
			// this runs once per sync request.
			if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean equals = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoStart() || 
						(audioService.shouldAutoStartOnNewList() && (!equals))) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	// Copies the item and stream metadata into the fields shown by the track info dialog.
	void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata counts as missing when null or the very object TrackMetadata.empty() returns;
		// any other instance takes the stream branch.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// With a stream song title "X", the title becomes the item title, two line separators,
			// then "X".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A non-zero status reads as online; the listener counts and bitrate each follow on
			// their own line.
			trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStatus() != 0)
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getListenerLimit()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so those rows stay hidden in the info
		// dialog for any item filled this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True only with the cache service bound, a non-empty URI and an existing file at the cache
	 * path; the File.exists check runs on the calling thread.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * Clears the lookup state first, so a recreated activity does not restart the finished lookup.
	 * The display itself is posted to the handler rather than done inline.
	 */
	void showMetadata(AudioItem item, TrackMetadata info) {
		infoLoadTask = null;
		pendingItem = null;
		
		if (handler != null) {
		    handler.post(new ShowPlayingTask2(this, item, info));
		}
	}

	void applyTrackInfo(AudioItem item, TrackMetadata metadata) { fillTrackInfo(item, metadata); }

	// The two halves of what showMetadata clears: the item being looked up and the running lookup.
	static void clearPendingItem(Audio102874 activity) { activity.pendingItem = null; }

	static void clearFetchTask(Audio102874 activity) { activity.infoLoadTask = null; }

	/** The info of another track is shown from the top of the dialog. */
	void resetTrackInfoScroll() { trackInfoScrollY = 0; }

	static void resetTrackInfoScroll(Audio102874 activity) { activity.resetTrackInfoScroll(); }

	/** The playlist data carries no cover art for a track, so there is none to load. */
	void loadCover(String key) {
	}

	static String formatTime(int millis) { return TimeFormatter.format(millis); }

	/** Trace point of the debug build; this build traces nothing. */
	static void dbg() {
	}

	/** The track the list has selected: the playlist's current index, or -1 without one. */
	int currentPlaylistIndex() { return (playlist != null) ? playlist.getCurrentIndex() : -1; }

	static void syncPlaylistToService(Audio102874 activity) { activity.syncServicePlaylist(activity.playlist); }

	static void refreshPlaylistView(Audio102874 activity) { activity.bindList(activity.getListView()); }

	// A paused track blinks its time, as the paused broadcast makes it do.
	static void restoreTrackDisplay(Audio102874 activity) {
		if (activity.isPlayingPlaylist())
			activity.startTimeBlinking();
	}

	/** Brings the list's cache and play states in line with the services, in the background. */
	static void refreshCacheStates(Audio102874 activity) {
		// Cancelling first keeps at most one refresh task referenced; a second call interrupts the
		// running one.
		cancelCacheRefresh(activity);
		activity.cacheTask = new CacheRefreshTask3();
		activity.cacheTask.player = activity;
		activity.cacheTask.execute();
	}

	// A running cache refresh reads audioCacheService, so it is cancelled once the service is gone.
	static void cancelCacheRefresh(Audio102874 activity) {
		if (activity.cacheTask != null) {
			activity.cacheTask.cancel(true);
			activity.cacheTask = null;
		}
	}

	/** A cached copy is kept while its file is still in the cache folder. */
	static boolean isKeepCached(Audio102874 activity, String url) { return activity.isCached(url); }

	/** Scrolls the list to the current track; false when there is none. */
	private boolean selectCurrentTrack() {
		// Example: current index 5 with offset 0 selects row 5. With no current track, -1 leads to
		// false and the caller shows a toast.
		int index = currentPlaylistIndex() - listOffset;
		if (index < 0)
			return false;
		getListView().setSelection(index);
		return true;
	}
	
	// Hands a new playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The static prepareCompare runs ahead of the isIdentical and matches comparisons
				// below.
				Playlist.prepareCompare();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					// Matching lists share their track order, so the service's index is reused
					// when it still points at the service's current item. Otherwise that item is
					// looked up in the new list, first as an item and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || 
							!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							index = newPlaylist.indexOfItem(serviceItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(serviceItem.getUri());
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new list's own
					// current index in place.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Whenever the service already has a playlist, the new list takes on the service's
				// player state, so rows can show the right playing or paused mark.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}
	
	/**
	 * Changes the order of both the activity's list and the service's list, updates the indicator
	 * and persists the mode under PLAYLIST_MODE, where getPlaylistMode reads it back. A null or
	 * empty message skips the toast.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only if it lacks the activity list's new order,
				// so the two keep the same shuffled order when possible.
				if ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))
					servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		// commit writes synchronously, so a following getPlaylistMode already sees the new value.
		SharedPreferences prefs = getSharedPreferences("com.jalnevio.zainudinmz.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", order.name());
				ed.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist when present, then to the indicator. It
	 * persists the mode under REPEAT_MODE, the key getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.jalnevio.zainudinmz.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	/**
	 * Both buttons are looked up lazily and cached, and exactly one is visible.
	 */
	void updatePlayPauseButtons(boolean inPlayMode) {
		// Pause shows only in play mode while the service is on this activity's list; for any
		// other list, play stays visible.
		boolean inPlaylist = inPlayMode && isPlayingPlaylist(); 
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (inPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (inPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Null never counts as new; any other value differing from lastFailedUrl does, including the
	 * first value after lastFailedUrl is null.
	 */
	boolean isNewMetadataUrl(String url) {
		boolean decision = false;
		if ((url != null) && (!url.equals(lastFailedUrl))) {
			decision = true;
		}
		
		return decision;
	}

	@Override
    public void onBackPressed() {
		// The hook runs before the default handling, which finishes the activity.
		ActivityHooks.onBackPressed(this);
    	super.onBackPressed();
    }
    
	/**
	 * Makes the index current and pushes the whole list to the service. It starts the service's
	 * play action with TRACK_INDEX, then binds if no connection exists yet or refreshes the seek
	 * bar.
	 */
	void playTrack(int index) {
		if (playlist != null)
	    	playlist.setCurrentIndex(index);
		// The list adapter must already be set by bindList, since it is dereferenced here; a null
		// item or unbound service skips playback.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) { 
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			// Playback chosen from the list is started explicitly, so auto-resume is turned off
			// for it.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, 
		    		audioService.getClass());
		    intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", index);
		    // Start the service
		    startService(intent);
	    	// Nulling the cached title view makes the next updateSeekBar set the title from the
	    	// service's now-playing text.
	    	trackTitleView = null;
	    	// The bind reuses the play intent; while connected, only the seek bar is refreshed.
	    	if (!serviceConnected) {
	    		serviceBinding = true;
		    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    	}
	    	else {
	    		updateSeekBar();
	    	}
		}
	}
	
	/**
	 * A single Toast is reused, so a new message replaces the text of the one showing rather than
	 * queueing behind it.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {	
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
	    		toast.setText(text);
	    		toast.show();
	    	}
		}
	}

	private String soundTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			// Only the alarm, notification and ringtone types have names; setAsSound passes one of
			// these three.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
			
		return name;
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Builds an empty playlist skeleton and stores it in the manager's static holder. It then
	 * sends the resource arrays and file name in an EXPAND request, and the result arrives as
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
	    Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), 
	    		Audio102874_PlaylistManager.class);
	    Playlist newPlaylist = (new PlaylistExpander(this))
		    .withPath("Audio102874/playlist_549961_454869_102874")
		    .withExpandMode(ExpandMode.AUTOMATIC).withPlayOrder(getPlaylistMode())
		    .withRepeatMode(getRepeatMode()).withOwner(this.getClass().getName()).build();
	    if (newPlaylist != null) {
	    	// The manager takes the skeleton from this holder; the intent carries only resource
	    	// IDs and flags.
	    	Audio102874_PlaylistManager.setCurrentPlaylist(newPlaylist);
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio102874_track_files);
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio102874_track_titles);
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio102874_track_descriptions);
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio102874_track_types);
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		    // Asks the manager to write the expanded list to PLAYLIST_FILENAME, so a later load
		    // finds it.
		    intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(intent);
		    showProgress();
	    }
	    else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	bindList(getListView());
	    }
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches the
	 * saved bundle and the receivers' no_track checks.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF; a stored string that names no constant makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode order = null;
		
		SharedPreferences prefs = getSharedPreferences("com.jalnevio.zainudinmz.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			order = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// These fallbacks apply only if getSharedPreferences returned null; otherwise the stored
		// or default value is used.
		if (order == null) {
			if (playlist != null)
				order = playlist.getRepeatMode();
			else if (audioService != null)
				order = audioService.getRepeatMode();
			else
				order = RepeatMode.OFF;
		}
		
		return order;
	}
	
	/**
	 * Same scheme as getRepeatMode, with key PLAYLIST_MODE and default SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		
		SharedPreferences prefs = getSharedPreferences("com.jalnevio.zainudinmz.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (order == null) {
			if (playlist != null)
				order = playlist.getPlayOrder();
			else if (audioService != null)
				order = audioService.getPlayOrder();
			else
				order = PlayOrder.SEQUENTIAL;
		}
		
		return order;
	}
	
	/**
	 * Stores the first visible row and its top offset in the activity's private preferences for
	 * bindList, along with the playlist's player state and current track.
	 */
	private void saveListPosition() {
		int firstPosition = getListView().getFirstVisiblePosition(); 
		View view = getListView().getChildAt(0);
		// With the list scrolled so row 7 starts 20 pixels above the top, this stores index 7 and
		// top -20. An empty list stores offset 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPosition);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * The activity controls playback only when its list matches the service's current playlist;
	 * most seek bar, button and broadcast handling depends on this.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
	}

	void stopTimeBlinking() {
		// Forcing the time view visible keeps a stop mid-blink from leaving it hidden; it does
		// nothing until the time view has been looked up.
		if ((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (timeBlinker != null)
			timeBlinker.startBlinking();
	}

	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * A missing TelephonyManager counts as telephony present, so the ringtone option stays
	 * available.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

    private Intent createShareIntent() {
    	String message = "";
		// A prepared service supplies the text: its now-playing title, unless that is no_track,
		// then the URI if visible. Without one, the playlist's current item is described. If all
		// are empty, the app title is used.
		if ((audioService != null) && audioService.isPrepared()) {
			String titleStr = audioService.getNowPlayingText();
			if ((titleStr != null) && (titleStr.length() > 0) && 
					(!titleStr.equals(getString(R.string.no_track)))) {
				message = getString(R.string.listening_to, titleStr);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriVisible()) {
				if (message.length() > 0)
					message += " ";
				message += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			message = describeTrack(playlist.getCurrentItem());
		}
		
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeSetup.getAppTitle(this, themeColor));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		return intent;
    }

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered in
	 * refreshPending. onCreateOptionsMenu replays it, and the flag also survives recreation.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    refreshPending = false;
		}
		else
		    refreshPending = true;
	}
	
	/**
	 * Clears the pending flag even without a menu item, so a later menu creation does not show a
	 * stale spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call because onStop nulls the cached seek bar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Seeking is disabled unless the service plays this activity's list.
			if ((audioService == null) || (!isPlayingPlaylist())) {
				// Disable seekbar
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The seek bar range is the track duration, in the same units as getPosition,
					// so progress and the time labels agree.
					seekBar.setMax(audioService.getDuration());
					// Set only after playTrack or onStop has nulled the cached title view, so the
					// title is rebuilt from the service once per refresh.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// -1 stands for an unknown position or duration and shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// The progress updater starts only while playing; a paused or prepared track
					// keeps a static position.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * The intent names only the file, so the playlist itself is put in the manager's static holder
	 * before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.SAVE", null, this, Audio102874_PlaylistManager.class);
		intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio102874_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Play pushes the list to the service and plays its current index. Pause and stop go straight
	 * to the service. Previous and next ask the service only while it plays this list; otherwise
	 * they move the selection within the activity's list.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		
		if (view != null) {
			int vid = view.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, 
				    		audioService.getClass());
					// Without a playlist the track index falls back to 0.
					intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
			    	intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (vid == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, 
				    		audioService.getClass());
					startService(intent);
				}
			}
			else if (vid == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, 
				    		audioService.getClass());
					startService(intent);
				}
			}
			else if (vid == R.id.prev) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getPrevAction(), null, this, 
				    		audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
				}
			}
			else if (vid == R.id.next) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, 
				    		audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// Outside playback, next only advances the list's current index and redraws
					// the rows; nothing starts playing.
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (vid == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so the toggle always returns
				// to SEQUENTIAL from there.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (vid == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast at each
				// step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean result = true;

		// onCreateContextMenu stores the list position as the item ID and the action as the group
		// ID; -1 goes to the default handler.
		int index = item.getItemId();
		if (index != -1) {
			// The list position becomes a playlist index, matching the index onCreateContextMenu
			// validated.
			index += listOffset;
			Intent intent;
			int groupId = item.getGroupId();
			switch (groupId) {
			// Groups 1 to 3 recheck the enabled flags, since the menu could have been built before
			// a flag changed.
			case 1:
				if (ringtoneMenuEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			    break;
			case 2:
				if (notificationMenuEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			    break;
			case 3:
				if (alarmMenuEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
			    break;
			case 4:
				if (shareMenuEnabled) {
					intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String message = describeTrack(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ThemeSetup.getAppTitle(this, themeColor));
							}
				
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Sets the item to look up and shows the progress dialog; onPrepareDialog for dialog 3
			// starts the actual fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						
						// Track info retrieval dialog
						showDialog(3);
					}
				}
			    break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Live streams and non-cacheable items are skipped. A bound cache service
						// downloads directly; otherwise a DOWNLOAD intent starts the service, with
						// autoplay true here and false in group 12.
						if (audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
			        			boolean quiet = false;
			        			boolean autoplay = true;
								audioCacheService.download(audioItem.getUri(), quiet, autoplay);
							}
							else {
								intent = new Intent("com.jalnevio.zainudinmz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", true);
					    		startService(intent);
							}
						}
					}
				}
			    break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
			        			boolean quiet = false;
			        			boolean autoplay = false;
								audioCacheService.download(audioItem.getUri(), quiet, autoplay);
							}
							else {
								intent = new Intent("com.jalnevio.zainudinmz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", false);
					    		startService(intent);
							}
						}
					}
				}
			    break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancel(audioItem.getUri());
					}
				}
			    break;
			case 14:
				playTrack(index);
			    break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null) {
					// Pause in group 16 and stop in group 17 act only when the item is the current
					// track of the list the service is playing.
					if (playlist != null) {
						boolean equals = playlist.matches(audioService.getPlaylist());
						boolean same = equals && (playlist.isCurrentIndex(index));
						if (same) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, this, 
						    		audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean equals = playlist.matches(audioService.getPlaylist());
						boolean same = equals && (playlist.isCurrentIndex(index));
						if (same) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, this, 
						    		audioService.getClass());
							startService(intent);
						}
					}
				}
			    break;
			// Rewinds to the start: the playing current track is also seeked to 0, while any other
			// item only has its cached resume position reset. Rows redraw only if something
			// changed.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					boolean equals = playlist.matches(audioService.getPlaylist());
					boolean same = equals && (playlist.isCurrentIndex(index));
					if (same) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getItemKey(index), 0);
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getItemKey(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			    break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
			        		audioCacheService.delete(audioItem.getUri());
						}
						else {
							intent = new Intent("com.jalnevio.zainudinmz.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", audioItem.getUri());
				    		startService(intent);
						}
					}
				}
			    break;
			default:
			    result = super.onContextItemSelected(item);
			}
		}
		else {
		    result = super.onContextItemSelected(item);
		}
		
		return result;
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	this.setContentView(R.layout.audio_list);
    	
    	// setInflatedId(View.NO_ID) lets the inflated controls keep the root ID from their own
    	// layout.
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub != null) {
    		stub.setLayoutResource(R.layout.music_controls);
    		stub.setInflatedId(View.NO_ID);
    		View controlsView = stub.inflate();
    		if (controlsView == null) {
    			stub.setVisibility(View.GONE);
    		}
    		else {
	        	TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
	        	if (trackTitle != null) {
	        		try {
	        			// A colour string the parser rejects leaves the title's default colour.
	        			trackTitle.setTextColor(ColorParser.parse("#bebebe"));
	        		} catch (IllegalArgumentException e) {}
	        	}
    		}
    	}
	    
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        ImageButton buttonBar = (ImageButton)findViewById(R.id.prev);
        if (buttonBar != null) {
        	buttonBar.setOnClickListener(this);
        }
        buttonBar = (ImageButton)findViewById(R.id.next);
        if (buttonBar != null) {
        	buttonBar.setOnClickListener(this);
        }
        
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null)
        	box.setOnClickListener(this);
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null)
        	box.setOnClickListener(this);
        
    	if (themeColor == -1)
    		themeColor = ThemeSetup.getThemeColor(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeSetup.setupActionBar(actionBar, false, titleHelper.getTitle(this, "list"));
			ThemeSetup.applyTheme(this, actionBar, themeColor);
		}
		
	    ListView lv = getListView();
	    // Long-pressing a row opens the menu built by onCreateContextMenu.
	    registerForContextMenu(lv);
	    
	    View frosting = findViewById(R.id.background_frosting);
	    if (frosting != null) {
    		frosting.setBackgroundColor(0x7F333333);
	    }
	    
	    // True when the saved bundle still held an item whose info was being fetched.
	    boolean gettingTrack = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
        	lastFailedUrl = savedInstanceState.getString(LAST_BAD7_HTML);
        	pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
        	gettingTrack = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			refreshPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

    	needsPlaylistSync = false;
		// A load or expansion left running by an earlier instance is not restarted; its result
		// arrives through the receiver registered in onStart. Expandability is recomputed only on
		// a fresh start, since a recreated activity restored it from the bundle.
		if (Audio102874_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio102874_track_types, 
						R.array.Audio102874_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion shows the refresh spinner, deferred through refreshPending if
			// the menu is not built yet.
			if (Audio102874_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio102874_track_types, 
					R.array.Audio102874_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86,400,000 ms (24 × 60 × 60 × 1000), or 0 when recreation
				// restores a visible track-info dialog or a fetch in progress.
				loadPlaylist((((!showingTrackInfo) && (!gettingTrack)) ? (24 * 60 * 60 * 1000) : 0));
			}
			else {
				// Non-expandable tracks are built straight from the four resource arrays and bound
				// at once, without the manager service.
				playlist = (new PlaylistExpander(this))
				    .withPath("Audio102874/playlist_549961_454869_102874")
					.withTracks(this, R.array.Audio102874_track_files, R.array.Audio102874_track_titles, 
							R.array.Audio102874_track_descriptions, R.array.Audio102874_track_types)
					.withExpandMode(ExpandMode.AUTOMATIC)
					.withPlayOrder(getPlaylistMode()).withRepeatMode(getRepeatMode())
					.withOwner(this.getClass().getName())
					.build();
				bindList(lv);
				updateModeIndicators();
			}
		}

	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		ActivityHooks.onCreate(this, ((LinearLayout)findViewById(R.id.contentLayout)));
		albumArtView = ActivityTheme.apply(this);
		
		// The rotation at creation is recorded in displayRotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Invalid indexes and a missing playlist leave the menu empty apart from what super added.
    	// Each entry's ID is the raw list position, which onContextItemSelected offsets again.
    	int index = info.position + listOffset;
    	
    	if ((playlist != null) && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
		    	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
			// Track info appears only for a non-null item, and the ringtone entry only on devices
			// with telephony.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
    	}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    // IDs: 0 is the expanding dialog, 2 the track-info dialog and 3 the info-fetch progress
	    // dialog; any other ID goes to super.
	    switch (id) {
	    case 0:
	    	// Playlist expanding dialog
	    	dialog = DialogFactory.createExpandingDialog(this);
	    	break;
	    case 2:
	    	// Track info dialog
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.track_info_dialog_title)
	        .setView(trackInfoView)
	        .setPositiveButton(android.R.string.ok, 
	        		new PlayerDismissListener(this))
	            	.setOnCancelListener(new PlayerCancelListener2(this))
	        .create();
	        break;
	    // Cancelling this dialog goes to TaskCancelListener, while the fetch runs from
	    // onPrepareDialog.
	    case 3:
	    	// Track info retrieval progress dialog
	        dialog = new ProgressDialog(this);
	        ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
	        ((ProgressDialog)dialog).setIndeterminate(true);
	        ((ProgressDialog)dialog).setOnCancelListener(new TaskCancelListener(this));
	        break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    }
	    
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share intent is computed once, when the menu is created, from the current playback
		// or list state.
		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = 
						(ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// Initialize the share intent
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		// Cancels any running info fetch and drops the service and album art references so the
		// destroyed activity releases them.
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (albumArtView != null) {
		    albumArtView.setImageDrawable(null);
		    albumArtView.setBackgroundDrawable(null);
		    albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int offsetIndex, long id) {
		// Negative indexes are ignored; otherwise a click plays the track.
		int index = offsetIndex + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, offsetIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	    int id = item.getItemId();
	    switch (id) {
	    case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, 
	    	    		audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
	    case R.id.refresh:
	    	saveListPosition();
	    	expandPlaylist();
	    	result = true;
	        break;
	    case R.id.share:
			startActivity(createShareIntent());
	    	result = true;
	    	break;
	    // The shuffle items leave result false, so ThemeSetup and super also see them.
	    case R.id.shuffle_mode_on:
	    	setShuffleMode(PlayOrder.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	        break;
	    case R.id.repeat_mode_off:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
		    	result = true;
	    	}
	        break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
		    	result = true;
	    	}
	        break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
		    	result = true;
	    	}
	        break;
	    case R.id.goto_current_track:
	    	if (!selectCurrentTrack())
	    		Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
	    	result = true;
	        break;
	    }
	    
	    // Short-circuit evaluation calls ThemeSetup and then super only for items not handled
	    // above.
	    result = result || ThemeSetup.handleMenuItem(this, item) || 
	    		super.onOptionsItemSelected(item);
	    
	    return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();
		
		// The list position is saved on every pause, so bindList can restore it after a reload.
		saveListPosition();
		
        retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 2:
			// Each section below is hidden when its text is null or empty and shown with the text
			// otherwise; the title alone falls back to the track_has_no_title text.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View headingView;
				View dividerView;
				
				textView = ((TextView)trackInfoView.findViewById(R.id.title_text));
				if (textView != null) {
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						textView.setText(getString(R.string.track_has_no_title));
					}
					else {
						textView.setText(trackInfoTitle); 
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				dividerView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (dividerView != null)
						dividerView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (dividerView != null)
						dividerView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView descriptionScrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							// Posting delays the scroll until after layout, so
							// ScrollToPositionRunnable3 can apply the saved offset.
							descriptionScrollView.post(
									new ScrollToPositionRunnable3(this, descriptionScrollView));
						}
					}
				}
			}
			break;
		case 3:
			AudioItem item = pendingItem;
			if (item != null) {
				// A live stream is queried only when its URI differs from lastFailedUrl; a repeated
				// URI shows empty metadata right away.
				if (item.getType().isLiveStream()) {
					// Example: a stream URL equal to lastFailedUrl gives empty metadata with no
					// network fetch, while any other URL starts MetadataTask2.
					if (isNewMetadataUrl(item.getUri())) {
						pendingItem = item;

						PlaybackErrorCallback callback = new PlaybackErrorCallback(this, item);

						MetadataTask2 task = new MetadataTask2(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
					else {
						showMetadata(item, TrackMetadata.empty());
					}
				}
				else {
					pendingItem = item;

					LoadedInfoCallback callback = new LoadedInfoCallback(this, item);

					// Asset items are read from the app's packaged assets; other non-live items go
					// through StreamInfoTask with their URI.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoLoadTask = task;
						try {
							String fileName = item.getUri();
							// The playlist must be non-null here; pendingItem comes from it.
							String dir = playlist.getFolder();
							// A non-empty folder is prefixed: folder "music" and URI "a.mp3" open
							// "music/a.mp3".
							if (dir != null && (!"".equals(dir))) {
								fileName = dir + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();

							// A failed open clears the lookup state and posts PrepareTrackRunnable
							// in place of a metadata result.
							infoLoadTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new PrepareTrackRunnable(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, as after recreation lost it, the error runnable is posted
				// instead of a lookup.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable3(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the shuffle and repeat sub-items that match the stored modes each time the menu
		// is shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = 0;
				switch (mode) {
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
					break;
				}
				item = submenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// An expandable list is refreshed on restart: an EXPANDED status expands again, SAVED
		// loads with a 24-hour maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio102874_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        // Restore the previously serialized activity list position.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// The saved scroll state is applied once and cleared, so later resumes do not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        // Save the list scroll position.
        listState = getListView().onSaveInstanceState();
        // The field is set as well as the bundle, so onResume reapplies the position if the
        // activity resumes without being recreated.
        outState.putParcelable(LIST_STATE_KEY, listState);
		
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(LAST_BAD7_HTML, lastFailedUrl);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's live scroll offset is read only while it is shown; otherwise the last
		// stored value goes into the bundle unchanged.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		ThemeSetup.applyActionBarTheme(getSupportActionBar(), themeColor);
		// The stream type preference is re-read on every start.
		streamType = PodcastPreferences.getStreamType(this);
		
		// The cache service is bound first, so the cache refresh that the audio connection runs
		// finds it.
		if (!cacheBinding)
			cacheBinding = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Binds with the START action and player type 0 only if neither a connection nor a pending
		// bind exists.
		if ((! serviceConnected) && (! serviceBinding)) {
			
		    // Establish a connection with the service.
			serviceBinding = true;
			Intent intent = new Intent("com.jalnevio.zainudinmz.audio.action.START", null, this, 
    	    		AudioService.class);
	    	intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", 0);
		    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register to get player state broadcasts
	    if (audioServiceReceiver == null) {
	    	// Each receiver is registered only while its field is null; onStop unregisters it and
	    	// nulls the field, so start and stop pair up one to one.
	    	IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED");
	    	filter.addAction("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.jalnevio.zainudinmz.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.jalnevio.zainudinmz.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio102874$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
	    }
	    
		// Register to get ringtone broadcasts
	    if (ringtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.jalnevio.zainudinmz.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Audio102874$SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
	    }
	    
		// Register to get playlist manager broadcasts
	    if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Audio102874$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
	    }
		
		// Brings the seek bar, times and buttons up to date with a service that may already be
		// bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable list is saved on each stop unless the manager is already saving.
		if (playlistExpandable && (!Audio102874_PlaylistManager.isSaving(this))) {
			savePlaylist();
		}
		
		// The cache refresh task is cancelled before the cache service it reads is unbound below.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		// Unbinding is needed once a bind was asked for, even before it connected; both flags
		// reset so the next onStart binds again.
		if (serviceBinding) {
			// Both flags are cleared whether or not the connection was ever made.
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBinding = false;
		}
	    if (audioServiceReceiver != null) {
	    	unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
	    }
	    if (ringtoneReceiver != null) {
	    	unregisterReceiver(ringtoneReceiver);
	    	ringtoneReceiver = null;
	    }
	    if (playlistManagerReceiver != null) {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }
		
		// Views are dropped so they are looked up again after the next start; updateSeekBar then
		// also resets the title from the service.
		trackTitleView = null;
		
		seekBar = null;
		
		// Ends any refresh spinner and clears refreshPending when the activity leaves the screen.
		hideProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
