package com.jalnevio.zainudinmz;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current track of its playlist with one MediaPlayer: an asset under the playlist's
 * folder, the file the cache service holds for the track, or else the track's address, streamed.
 * The screens bind it with the START action, send it the actions below and follow its broadcasts.
 */
public class AudioService extends Service implements ServiceConnection, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "com.jalnevio.zainudinmz.audio.action.";
	private static final String EXTRA = "com.jalnevio.zainudinmz.extra.";
	private static final String BROADCAST = "com.jalnevio.zainudinmz.broadcast.";

	private MediaPlayer player;
	private AudioCacheService cacheService;
	private Playlist playlist;
	// The track loaded in the player.
	private AudioItem currentItem;
	/**
	 * Every state change goes through setState, which mirrors it into the playlist and broadcasts
	 * it.
	 */
	private PlayerState state = PlayerState.Stopped;
	private boolean streaming;
	private boolean onlyOffline;
	private boolean autoResume;
	private int playerType;

	@Override
	public void onCreate() {
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// cacheService stays null until this connection arrives; play then skips the cache and
		// uses the asset or the address.
		bindService(new Intent(this, AudioCacheService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(this);
		player.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		cacheService = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (getPlayAction().equals(action)) {
			// Without the extra the previous player type is kept.
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			if (playlist != null) {
				// Without TRACK_INDEX the playlist's current index stays.
				playlist.setCurrentIndex(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
				// Without a current track Play starts the first of the play order.
				if (playlist.getCurrentIndex() != -1 || playlist.next(AdvanceReason.MANUAL)) {
					AudioItem item = playlist.getCurrentItem();
					// The same track while Preparing or Playing is left alone; Play never restarts
					// it.
					if (state == PlayerState.Stopped || !item.isSameItem(currentItem)) {
						play(item);
					} else if (state == PlayerState.Paused) {
						player.start();
						setState(PlayerState.Playing);
					}
				}
			}
		} else if (getPauseAction().equals(action)) {
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			// At the end of the play order next returns false and nothing changes.
			if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentItem());
			}
		} else if (getPreviousAction().equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentItem());
			}
		}
		// Not restarted by the system after being killed; the screens send their actions again.
		return START_NOT_STICKY;
	}

	/**
	 * Loads the track and prepares it; onPrepared starts it. A track that cannot be opened stops
	 * the player with an error broadcast.
	 */
	private void play(AudioItem item) {
		currentItem = item;
		// MediaPlayer accepts a new data source only after reset, whatever its state.
		player.reset();
		setState(PlayerState.Preparing);
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		String uri = item.getUri();
		// A cache entry counts only if its file still exists, checked below.
		String cachedPath = cacheService != null && cacheService.isCached(uri) ? cacheService.getItemPath(uri) : null;
		// Set true only in the branch that plays from the address.
		streaming = false;
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// For example folder "music" and uri "a.mp3" open "music/a.mp3"; an empty folder
				// opens "a.mp3".
				AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri);
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
			} else if (cachedPath != null && new File(cachedPath).exists()) {
				player.setDataSource(cachedPath);
			} else if (onlyOffline) {
				// Thrown so this case goes through the same fail path as a file that cannot be
				// opened.
				throw new IOException("no offline copy of " + uri);
			} else {
				player.setDataSource(uri);
				streaming = true;
			}
			// onPrepared starts playback, or onError reports the failure.
			player.prepareAsync();
		} catch (IOException e) {
			fail();
		}
	}

	private void fail() {
		stop();
		// The message names the title of the track that failed, since currentItem is kept by stop.
		sendBroadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, getNowPlayingText())));
	}

	private void stop() {
		player.reset();
		setState(PlayerState.Stopped);
	}

	private void setState(PlayerState newState) {
		state = newState;
		syncPlaylist();
		sendBroadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	/** Goes on as the playlist's repeat mode and play order say, or stops at the end. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// TRACK_END, unlike MANUAL, lets the playlist apply its repeat mode.
		if (playlist != null && playlist.next(AdvanceReason.TRACK_END)) {
			play(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	String getPlayAction() { return ACTION + "PLAY"; }

	String getPauseAction() { return ACTION + "PAUSE"; }

	String getStopAction() { return ACTION + "STOP"; }

	String getNextAction() { return ACTION + "NEXT"; }

	String getPreviousAction() { return ACTION + "PREVIOUS"; }

	String getPrevAction() { return getPreviousAction(); }

	Playlist getPlaylist() {
		return playlist;
	}

	/** The player holds one playlist's track: handing over another playlist stops it. */
	void setPlaylist(Playlist newPlaylist) {
		// A state other than Stopped is only reached through play, which needs a playlist, so
		// playlist is set here.
		if (state != PlayerState.Stopped && !playlist.isSamePlaylist(newPlaylist)) {
			stop();
		}
		playlist = newPlaylist;
	}

	/** Brings the playlist just handed over into line with the player: it shows the player's state. */
	void syncPlaylist() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	void updatePlaylist() { syncPlaylist(); }

	void applyPlaylist() { syncPlaylist(); }

	void refreshPlaylist() { syncPlaylist(); }

	void reloadPlaylist() { syncPlaylist(); }

	void prepare() { syncPlaylist(); }

	void preparePlaylist() { syncPlaylist(); }

	void setCurrentIndex(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
	}

	void selectTrack(int index) { setCurrentIndex(index); }

	void setSelectedPosition(int index) { setCurrentIndex(index); }

	void setListPosition(int index) { setCurrentIndex(index); }

	/** With only offline set, a remote track is played from its cached file or not at all. */
	void setOnlyOffline(boolean onlyOffline) {
		this.onlyOffline = onlyOffline;
	}

	void setPlaybackMode(boolean onlyOffline) { setOnlyOffline(onlyOffline); }

	RepeatMode getRepeatMode() {
		// Without a playlist, OFF and SEQUENTIAL are reported.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	PlayerState getState() {
		return state;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	/** A track is loaded and prepared: playing or paused. */
	boolean hasTrack() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	boolean isPrepared() { return hasTrack(); }

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	boolean isPaused() {
		return state == PlayerState.Paused;
	}

	boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	boolean shouldAutoStartOnNewList() { return isIdle(); }

	/** The current track is played from its address, not from an asset or a cached file. */
	boolean isStreaming() {
		return streaming;
	}

	/** The screens turn it off when the user takes over; while on, a loaded list starts playing. */
	void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	boolean isAutoPlay() {
		return autoResume;
	}

	boolean shouldAutoStart() { return isAutoPlay(); }

	/** Milliseconds, or -1 without a prepared track. */
	int getPosition() {
		// The player is asked only in a prepared state.
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	int getDuration() {
		return hasTrack() ? player.getDuration() : -1;
	}

	void seekTo(int position) {
		if (hasTrack()) {
			player.seekTo(position);
			// Position in milliseconds; nothing is broadcast when no track is loaded.
			sendBroadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
		}
	}

	void setPosition(int position) { seekTo(position); }
}
