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
import android.os.AsyncTask;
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
 * Playlist screen of playlist 102875: lists its tracks over the music controls, plays them through
 * the bound audio service, keeps play order and repeat mode, and shows track info. Player,
 * ringtone and playlist manager broadcasts are received between onStart and onStop.
 */
public class Audio102875 extends SherlockListActivity implements View.OnClickListener {
	private static final ActionBarTitleHelper titleHelper = new ActionBarTitleHelper();
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String LIST_STATE_KEY = "listState";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PREFS = "com.jalnevio.zainudinmz.AudioActivity";
	private static final String PLAYLIST_FILENAME = "Audio102875_playlist.json";
	private static final String PLAYLIST_PATH = "Audio102875/playlist_549961_454869_102875";
	private static final String MANAGER = "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.";
	private static final String EXTRA = "com.jalnevio.zainudinmz.PlaylistManager.extra.";

	/**
	 * Set in onCreate from ThemeSetup; createShareIntent hands it on to getAppTitle.
	 */
	private int themeColor = -1;
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	private boolean playlistExpandable;
	// While set, the next list binding plays track 0 if the service is to start by itself.
	boolean needsPlaylistSync;

	AudioService audioService;
	boolean serviceConnected;
	/**
	 * Set when a bind is requested, before the connection arrives; onStop unbinds only while it is
	 * set, and onStart does not request a second bind.
	 */
	private boolean serviceBinding;
	private final ServiceConnection audioConnection = new PlaylistServiceConnection(this);
	AudioCacheService audioCacheService;
	boolean cacheConnected;
	/**
	 * Holds what bindService returned, so a bind that failed is never unbound in onStop.
	 */
	private boolean cacheBinding;
	private final ServiceConnection cacheServiceConnection = new PlaylistCacheServiceConnection(this);
	private CacheTask cacheTask;

	private Audio102875$AudioServiceReceiver audioServiceReceiver;
	private Audio102875$SetRingtoneReceiver ringtoneReceiver;
	private Audio102875$PlaylistManagerReceiver playlistManagerReceiver;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView albumArtView;
	private Toast toast;
	String statusText;
	// Flipped by PlaylistVisibilityBlinkRunnable: while set, the time label is hidden.
	boolean showTimeOnBlink;
	final ControlsVisibility timeBlinker = new ControlsVisibility(new PlaylistVisibilityBlinkRunnable(this));
	final Runnable progressUpdater = new PlaylistProgressUpdateRunnable(this);
	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private boolean refreshPending;
	private boolean needRefreshAction;

	// The track whose info is being read, and the reader.
	AudioItem pendingItem;
	FetchTask infoLoadTask;
	// A stream address whose status page could not be read; it is not asked again.
	volatile String lastFailedUrl;
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The share text of an item: "Listening to Title (Artist, Album, Year)", with the address of a
	 * remote track; an untitled item gives its address.
	 */
	private String describeTrack(AudioItem item) {
		// Example: title "A", artist "B", album "C", no year gives "A (B, C)", with " " and the
		// address appended for a remote item. A null item formats an empty text.
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() == 0) {
				text = item.getUri() != null ? item.getUri() : "";
			} else {
				StringBuilder details = new StringBuilder();
				for (String part : new String[] { item.getArtist(), item.getAlbum(), item.getYear() }) {
					if (part != null && part.length() > 0)
						details.append(details.length() > 0 ? ", " : "").append(part);
				}
				if (details.length() > 0)
					text += " (" + details + ")";
				if (item.isRemote())
					text += " " + item.getUri();
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Hands the track to SetRingtoneService; refused with a toast without external storage, for a
	 * live stream, and for a ringtone on a device without a phone.
	 */
	private void setAsSound(int index, int soundType) {
		// The checks run in this order, so missing storage is reported ahead of every other
		// refusal.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			// An index out of range gives the could-not-get-item toast instead of an exception.
			AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_TYPE", soundType);
				startService(intent);
			}
		}
	}

	/** Only the three RingtoneManager types have a name; any other throws. */
	private String soundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/** A missing TelephonyManager counts as having a phone. */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** Asks the manager for the saved playlist, accepted up to maxAgeMillis old (0: any age). */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(MANAGER + "action.LOAD", null, this, Audio102875_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Hands an empty playlist to the manager, which fills it from the track arrays, saves it and
	 * answers with PLAYLIST_EXPANDED; the refresh spinner turns until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(), Audio102875_PlaylistManager.class);
		// The playlist is built without track arrays; the manager gets only their resource ids and
		// the filename.
		Playlist newPlaylist = new PlaylistExpander(this).setSource(PLAYLIST_PATH)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			// The intent carries no playlist, so it has to be placed in the manager before
			// startService.
			Audio102875_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio102875_track_files);
			intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio102875_track_titles);
			intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio102875_track_descriptions);
			intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio102875_track_types);
			intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
			intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// On failure the list is bound to whatever playlist is held, which may be null.
			bindList(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(MANAGER + "action.SAVE", null, this, Audio102875_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
		// As in expandPlaylist, the playlist goes through setCurrentPlaylist, so it is set before
		// the service is started.
		Audio102875_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Installs the adapter or repoints it at the playlist, restores the saved scroll position and
	 * runs one pending auto-start check against the service.
	 */
	void bindList(ListView lv) {
		if (lv != null) {
			// The adapter is created once; later bindings only point it at the new playlist.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102875));
			else
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			// The position comes from saveListPosition in onPause; with nothing stored the list
			// shows its top.
			lv.setSelectionFromTop(settings.getInt("listIndex", 0), settings.getInt("listTop", 0));
			if (needsPlaylistSync && playlist != null && audioService != null) {
				// Track 0 is played when the service wants to play by itself, or when it is idle
				// with a different playlist.
				if (audioService.isAutoPlay() || (audioService.isIdle() && !playlist.isSamePlaylist(audioService.getPlaylist())))
					playTrack(0);
				// The flag is cleared only once playlist and service are both present, so a
				// binding without them leaves the check for a later one.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Hands a loaded playlist to the service without losing the playing track: the index of the
	 * service's item is carried over, found by item and then by address. A service holding an
	 * unrelated playlist is left alone.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this same object, its index stays as it is and
				// only the player state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					AudioItem serviceItem = audioService.getCurrentItem();
					// The service's index is trusted only while it still points at the service's
					// current item. Otherwise newPlaylist is searched by item, then by address;
					// when neither finds it the index stays -1 and the current index is left
					// untouched.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), serviceItem)) {
						index = -1;
						if (serviceItem != null) {
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(serviceItem.getUri());
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist yet: it then takes this one.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/** The track the list has selected: the playlist's current index, or -1 without one. */
	int currentPlaylistIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/** Trace point of the debug build; this build traces nothing. */
	static void dbg() {
	}

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void syncPlaylistToService(Audio102875 activity) {
		activity.syncServicePlaylist(activity.playlist);
	}

	static void refreshPlaylistView(Audio102875 activity) {
		activity.bindList(activity.getListView());
	}

	// A paused track blinks its time, as the paused broadcast makes it do.
	static void restoreTrackDisplay(Audio102875 activity) {
		if (activity.isPlayingPlaylist())
			activity.startTimeBlinking();
	}

	/** Brings the list's cache and play states in line with the services, in the background. */
	static void refreshCacheStates(Audio102875 activity) {
		// The previous task is cancelled before a new one starts; its loop stops at the next
		// isCancelled check.
		cancelCacheRefresh(activity);
		activity.cacheTask = new CacheTask(activity);
		activity.cacheTask.execute();
	}

	// A running cache task reads audioCacheService, so it is cancelled once the service is gone.
	static void cancelCacheRefresh(Audio102875 activity) {
		if (activity.cacheTask != null) {
			activity.cacheTask.cancel(true);
			activity.cacheTask = null;
		}
	}

	/** A cached copy is kept while its file is still in the cache folder. */
	boolean isCached(String uri) {
		// No cache service, or a null or empty address, counts as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Keeps the cache marks of the list's tracks in line: a caching mark stays only on Wi-Fi for a
	 * kept copy, a queued remote track that may not use mobile data is taken off the queue, and only
	 * the service's current track of this playlist is marked playing, streaming or paused. The
	 * list is redrawn when a mark changed.
	 */
	static final class CacheTask extends AsyncTask<Void, Void, Boolean> {
		final Audio102875 player;

		CacheTask(Audio102875 player) {
			this.player = player;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean changed = false;
			AudioCacheService cache = player.audioCacheService;
			AudioService service = player.audioService;
			// Without a playlist or cache service nothing is marked, so the list is not redrawn.
			if (player.playlist == null || cache == null)
				return false;
			boolean wifi = NetworkUtils.isWifiAvailable();
			boolean mobile = NetworkUtils.isMobileAvailable();
			boolean samePlaylist = service != null && player.playlist.isSamePlaylist(service.getPlaylist());
			AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
			for (int i = 0; i < player.playlist.size() && !isCancelled(); i++) {
				AudioItem item = player.playlist.getItem(i);
				if (item == null)
					continue;
				String url = item.getUrl();
				// Only a track of the playlist the service holds can be current.
				boolean current = samePlaylist && item.isSameItem(currentItem);
				if (cache.contains(url)) {
					CacheItem cacheItem = cache.getItem(url);
					// A caching mark survives only on Wi-Fi with the cached file already in place.
					if (cacheItem.isCaching() && !(wifi && player.isCached(url))) {
						cache.setCaching(url, false);
						changed = true;
					}
					CacheState state = cacheItem.getState();
					if (service == null) {
						// Without the audio service only the caching marks are checked.
					} else if (mobile && state == CacheState.QUEUED) {
						if (item.isRemote() && !item.getTrackType().isMobileAllowed())
							cache.setQueued(url, false, false);
					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !current) {
						cache.setState(url, CacheState.STOPPED);
						changed = true;
					}
				}
				// A current track that is neither playing nor paused keeps whatever mark it had.
				if (current && service.isPlaying()) {
					cache.setState(url, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				} else if (current && service.isPaused()) {
					cache.setState(url, CacheState.PAUSED);
					changed = true;
				}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			// A cancelled task leaves the list as it is, even when it changed marks.
			if (!isCancelled() && changed && adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/** Scrolls the list to the current track; false when there is none. */
	private boolean selectCurrentTrack() {
		int index = currentPlaylistIndex();
		if (index < 0)
			return false;
		getListView().setSelection(index);
		return true;
	}

	/**
	 * Applies the order to this playlist and the service's; the service's list is shuffled again
	 * only when its order differs, so both keep one sequence. The choice is stored.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			// Each SHUFFLE choice shuffles this list again, even when it was already shuffled.
			if (order == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(order);
		// The name is read back through valueOf in getPlaylistMode, so stored values must stay
		// enum constant names.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("PLAYLIST_MODE", order.name()).commit();
		showToast(message);
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
		showToast(message);
	}

	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
			indicator.setImageResource(order == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case ONE_TRACK:
				indicator.setImageResource(R.drawable.ic_indicator_repeat_one);
				break;
			case ALL_TRACKS:
				indicator.setImageResource(R.drawable.ic_indicator_repeat_all);
				break;
			default:
				indicator.setImageResource(R.drawable.ic_indicator_repeat_off);
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	final RepeatMode getRepeatMode() {
		// OFF when nothing is stored; a stored name that matches no constant makes valueOf throw.
		return RepeatMode.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final PlayOrder getPlaylistMode() {
		return PlayOrder.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE).getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	/** Pause shows while the service plays this playlist, Play otherwise. */
	void updatePlayPauseButtons(boolean playing) {
		// Example: playing is true but the service holds another playlist, so Play stays visible.
		boolean inPlaylist = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(inPlaylist ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(inPlaylist ? View.VISIBLE : View.GONE);
	}

	/** False for null and for the stream address whose status page failed before. */
	private boolean isNewMetadataUrl(String url) {
		return url != null && !url.equals(lastFailedUrl);
	}

	/**
	 * Plays the playlist index: the service gets this playlist first, so TRACK_INDEX refers to
	 * it. Nothing happens before the service is bound.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The item comes from the adapter, so bindList must have run first. The playlist's index
		// changes even when no service is bound.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the view makes updateSeekBar show the new now-playing text.
			trackTitleView = null;
			// Binding with the play intent also starts the service; serviceBinding is set so that
			// onStop unbinds.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(text);
			toast.show();
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/** Stores the first visible row with its offset, the player state and the current track. */
	private void saveListPosition() {
		// An empty list has no first child, so the offset is stored as 0.
		View first = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("listIndex", getListView().getFirstVisiblePosition());
		editor.putInt("listTop", first == null ? 0 : first.getTop());
		if (playlist != null) {
			editor.putString("playerState", playlist.getPlayerState().name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	}

	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void stopTimeBlinking() {
		timeBlinker.stopBlinking();
		if (currentTimeView != null)
			currentTimeView.setVisibility(View.VISIBLE);
	}

	void startTimeBlinking() {
		timeBlinker.startBlinking();
	}

	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Share text: the service's now-playing text, else this playlist's current track, else the
	 * app title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no-track text is never shared. A remote item with no now-playing text gives just
			// its address.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, nowPlaying);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote())
				message += (message.length() > 0 ? " " : "") + item.getUri();
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeTrack(playlist.getCurrentItem());
		}
		// Example: no service track and no current index fall back to the app title.
		if (message.length() == 0)
			message = getString(R.string.listening_to, ThemeSetup.getAppTitle(this, themeColor));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/** Before the menu exists the request is kept and replayed in onCreateOptionsMenu. */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshPending = false;
	}

	/**
	 * Looks the seek bar up again (onStop drops it). It is enabled only while the service holds
	 * this playlist; while playing the position is updated every second.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop drops the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (!isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// The service reports -1 for an unknown position or duration; both show as 0
					// and "0:00".
					seekBar.setProgress(position != -1 ? position : 0);
					setCurrentTime(position != -1 ? formatTime(position) : "0:00");
					int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? formatTime(duration) : "0:00");
					// The next update is scheduled 1000 ms ahead, only while the service is
					// playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlaylistSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Fills the track info fields for a stream: its title with the song playing and the server's
	 * status lines; artist, album and year are blank. TrackMetadata.empty() counts as none.
	 */
	static void showMetadata(Audio102875 activity, AudioItem item, TrackMetadata metadata) {
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoShoutcast = "";
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// The song follows the title after one blank line: "Station", newline, newline,
			// "Song".
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle += newline + newline + metadata.getSongTitle();
			// A stream status of 0 shows offline; any other value shows online.
			activity.trackInfoShoutcast = activity.getString(metadata.getStreamStatus() != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ newline + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newline + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newline + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newline + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/** The info of another track is shown from the top of the dialog. */
	static void resetTrackInfoScroll(Audio102875 activity) {
		activity.trackInfoScrollY = 0;
	}

	/** The playlist data holds nothing about a track beyond its item, so there is no more to load. */
	static void startMetadataLoad(Audio102875 activity, String url) {
	}

	/** Stream info has arrived: the reading is over and the dialog is shown on the UI thread. */
	private void showStreamInfo(AudioItem item, TrackMetadata metadata) {
		infoLoadTask = null;
		pendingItem = null;
		// The result arrives on the task's callback, so the dialog is shown from a post to the UI
		// thread.
		handler.post(new TrackReadyRunnable(this, item, metadata));
	}

	/** Shows the tags read for a track (none: blank) with its title and description. */
	private void showTrackInfo(AudioItem item, TrackInfo info) {
		// The progress dialog, id 3, is removed before the info dialog, id 2, is shown.
		removeDialog(3);
		infoLoadTask = null;
		pendingItem = null;
		trackInfoTitle = item.getTitle();
		trackInfoArtist = info != null ? info.getArtist() : "";
		trackInfoAlbum = info != null ? info.getAlbum() : "";
		trackInfoYear = info != null ? info.getYear() : "";
		trackInfoShoutcast = "";
		trackInfoDescription = item.getDescription();
		resetTrackInfoScroll(this);
		showingTrackInfo = true;
		showDialog(2);
	}

	/**
	 * Starts reading the info of pendingItem: a live stream's status page (unless it failed
	 * before), an asset's tags under the playlist folder, or the tags at a remote track's address.
	 */
	private void startTrackInfoLoading() {
		final AudioItem item = pendingItem;
		if (item == null) {
			// The dialog is removed from a post, after onPrepareDialog has returned.
			handler.post(() -> {
				removeDialog(3);
				Toast.makeText(this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			});
		} else if (item.getTrackType().isLiveStream()) {
			if (isNewMetadataUrl(item.getUri())) {
				MetadataTask2 task = new MetadataTask2(new PlaybackCallback2() {
					@Override
					public void onMetadata(TrackMetadata metadata) {
						showStreamInfo(item, metadata);
					}

					@Override
					public void onError(String url, int code) {
						// An unreadable page (-1) or one that is no status page (-3) is not asked again.
						if (code == -1 || code == -3)
							lastFailedUrl = url;
					}
				});
				infoLoadTask = task;
				task.execute(item.getUri());
			} else {
				// An address that failed before gets the title and description only, without a new
				// request.
				showStreamInfo(item, TrackMetadata.empty());
			}
		} else if (item.isAsset()) {
			MetadataTask task = new MetadataTask(info -> showTrackInfo(item, info));
			infoLoadTask = task;
			try {
				String folder = playlist.getFolder();
				// Example: folder "music" and address "a.mp3" open "music/a.mp3"; a null or empty
				// folder opens the address alone.
				task.execute(getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
			} catch (IOException e) {
				e.printStackTrace();
				infoLoadTask = null;
				pendingItem = null;
				// When the asset cannot be opened, the dialog opens with blank tags instead of
				// staying on the progress dialog.
				handler.post(() -> showTrackInfo(item, null));
			}
		} else {
			StreamInfoTask task = new StreamInfoTask(info -> showTrackInfo(item, info));
			infoLoadTask = task;
			task.execute(item.getUri());
		}
	}

	/** Fills the info dialog's rows from the fields; a row without text is hidden. */
	private void bindTrackInfoViews() {
		TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
		title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
		bindTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
		bindTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
		bindTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
		bindTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
		if (bindTrackInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
			// Scrolling before layout has no effect, so the saved offset is applied from a post.
			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			scrollView.post(() -> scrollView.scrollTo(0, trackInfoScrollY));
		}
	}

	private boolean bindTrackInfoRow(int headingId, int lineId, int textId, String text) {
		// Null and empty text both hide the row.
		boolean shown = text != null && text.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setVisibility(visibility);
		if (shown)
			textView.setText(text);
		return shown;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.music_controls);
		View controls = stub.inflate();
		((TextView) controls.findViewById(R.id.track_title)).setTextColor(ColorParser.parse("#bebebe"));
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
			View button = findViewById(id);
			if (button != null)
				button.setOnClickListener(this);
		}
		themeColor = ThemeSetup.getThemeColor(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeSetup.setupActionBar(actionBar, false, titleHelper.getTitle(this, "list"));
			ThemeSetup.applyTheme(this, actionBar, themeColor);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		boolean gettingTrack = false;
		// Restores track info and refresh state; a saved pendingItem means a track info lookup was
		// in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastFailedUrl = savedInstanceState.getString(LAST_BAD7_HTML);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A lookup in progress counts like an open info dialog, so the saved playlist is taken
			// at any age.
			gettingTrack = pendingItem != null;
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
		// While the manager is still loading or expanding, it answers by broadcast. Otherwise an
		// expandable playlist is loaded from its file (up to a day old, any age while a track info
		// dialog is restored) and a fixed one is built from the track arrays.
		if (Audio102875_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// Worked out only on a fresh start; after recreation the saved flag is used.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio102875_track_types, R.array.Audio102875_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio102875_PlaylistManager.isExpanding(this))
				showProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio102875_track_types, R.array.Audio102875_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms.
				loadPlaylist(!showingTrackInfo && !gettingTrack ? 24 * 60 * 60 * 1000 : 0);
			} else {
				playlist = new PlaylistExpander(this).setSource(PLAYLIST_PATH)
						.setTrackArrays(this, R.array.Audio102875_track_files, R.array.Audio102875_track_titles,
								R.array.Audio102875_track_descriptions, R.array.Audio102875_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				bindList(lv);
				updateModeIndicators();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		albumArtView = ActivityTheme.apply(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeSetup.applyActionBarTheme(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getPlayerType(this);
		// The cache service is bound first, so the cache task that the audio connection starts
		// finds it.
		if (!cacheBinding)
			cacheBinding = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.jalnevio.zainudinmz.audio.action.START", null, this, AudioService.class);
			// The player type is sent as its ordinal, so the order of PlayerType's constants is
			// part of this intent.
			intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", playerType.ordinal());
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.broadcast.STATE_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.POSITION_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.TRACK_CHANGED");
			filter.addAction("com.jalnevio.zainudinmz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio102875$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.jalnevio.zainudinmz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio102875$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_SAVED");
			filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
			filter.addAction(MANAGER + "broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio102875$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		// Before the service connects, isPlayingPlaylist is false and the bar is disabled.
		updateSeekBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on the screen: an expanded playlist is expanded again, a saved one reloaded if it is
		// under a day old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio102875_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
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
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is saving or expanding it itself.
		if (playlistExpandable && !Audio102875_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		cancelCacheRefresh(this);
		// serviceBinding stays set after the connection arrives, so a connected service is unbound
		// here too.
		if (serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBinding = false;
		}
		// unregisterReceiver throws for a receiver that is not registered; onStart registers all
		// three whenever they are null.
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		unregisterReceiver(ringtoneReceiver);
		ringtoneReceiver = null;
		unregisterReceiver(playlistManagerReceiver);
		playlistManagerReceiver = null;
		// Both views are looked up again on the next update.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingItem = null;
		// Unbinding already happened in onStop; this only drops the reference.
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume, then cleared so it is applied once.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		// A track whose info is still being read is read again after the restart.
		if (pendingItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		outState.putString(LAST_BAD7_HTML, lastFailedUrl);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is read from the open dialog; otherwise the stored one is kept but
			// not saved.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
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
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// The service gets this playlist first so the index refers to it; without a
				// playlist track 0 is asked for.
				intent.putExtra("com.jalnevio.zainudinmz.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.jalnevio.zainudinmz.extra.PLAYER_TYPE", playerType.ordinal());
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else if (id == R.id.prev || id == R.id.next) {
			// While the service plays this playlist it moves; otherwise only the selection moves.
			if (isPlayingPlaylist()) {
				String action = id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();
				startService(new Intent(action, null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev)
					playlist.previous();
				else
					playlist.next(AdvanceReason.MANUAL);
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any stored order other than SEQUENTIAL counts as shuffle and turns it off.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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
		// Played before the list's own handling.
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each item's id is the row's playlist index, its group the action.
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(index)) {
			menu.setHeaderTitle(playlist.getItem(index).getTitle());
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			// The ringtone item is offered only with a phone; setAsSound checks again for other
			// callers.
			if (hasTelephony())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the playlist index set in onCreateContextMenu.
		int index = item.getItemId();
		AudioItem audioItem = playlist != null && playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		switch (item.getGroupId()) {
		case 1:
			setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			return true;
		case 2:
			setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			return true;
		case 3:
			setAsSound(index, RingtoneManager.TYPE_ALARM);
			return true;
		case 4:
			if (audioItem != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, describeTrack(audioItem));
				startActivity(intent);
			} else {
				Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			return true;
		case 6:
			if (audioItem != null) {
				pendingItem = audioItem;
				// onPrepareDialog starts reading pendingItem's info.
				showDialog(3);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 expanding, 2 track info, 3 track info retrieval progress.
		switch (id) {
		case 0:
			return DialogFactory.createExpandingDialog(this);
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> showingTrackInfo = false)
					.setOnCancelListener(dialog -> showingTrackInfo = false).create();
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(dialog -> {
				// Removing the dialog makes the next showDialog(3) build a fresh one.
				if (infoLoadTask != null) {
					infoLoadTask.cancel(true);
					infoLoadTask = null;
					pendingItem = null;
					removeDialog(3);
				}
			});
			return progress;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2 && showingTrackInfo && trackInfoView != null)
			bindTrackInfoViews();
		else if (id == 3)
			startTrackInfoLoading();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem item = menu.findItem(R.id.share);
		if (item != null) {
			ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
			if (provider != null) {
				provider.setShareHistoryFileName("share_history.xml");
				// The share intent holds the state at the time the menu is created.
				provider.setShareIntent(createShareIntent());
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Only an expandable playlist has the refresh item; a spinner asked for before the menu
		// existed turns now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu submenu = item != null ? item.getSubMenu() : null;
		if (submenu != null) {
			item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			if (item != null)
				item.setChecked(true);
		}
		item = menu.findItem(R.id.repeat_mode);
		submenu = item != null ? item.getSubMenu() : null;
		if (submenu != null) {
			RepeatMode mode = getRepeatMode();
			item = submenu.findItem(mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
					: mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
			if (item != null)
				item.setChecked(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else if (id == R.id.refresh) {
			// Saved first, so the rebuilt list returns to the same rows.
			saveListPosition();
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
			if (!selectCurrentTrack())
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else {
			// Other items go to ThemeSetup first, then to the superclass.
			return ThemeSetup.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}
}
