package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Audio102870_PlaylistManager is an Android IntentService that holds a single
 * current Playlist. It loads, expands and saves that playlist on request.<br /><br />
 * 
 * The current status is kept in SharedPreferences so clients can query it.<br /><br />
 * 
 * Results are reported by broadcasting Android intents of the following
 * actions:<br />
 * - ... .PlaylistManager.broadcast.PLAYLIST_LOADED if load succeed<br />
 * - ... .PlaylistManager.broadcast.PLAYLIST_NOT_LOADED if load failed<br />
 * - ... .PlaylistManager.broadcast.PLAYLIST_EXPANDED if expanding succeed<br />
 * - ... .PlaylistManager.broadcast.ERROR<br />
 * - ... .PlaylistManager.broadcast.PLAYLIST_SAVED.<br /><br />
 * 
 * See the details in each method description.<br /><br />
 * 
 * If an error occurs, Audio102870_PlaylistManager will broadcast action
 * ... broadcast.ERROR with the current status, and the filename or playlist
 * id if available.
 */

public class Audio102870_PlaylistManager extends IntentService {

	/**
	 * Static, so every instance of this service in the process shares it, and it outlives the
	 * service between requests. The static getter and setter read and write it with no service
	 * running.
	 */
	private static Playlist currentPlaylist;				// the current playlist in use
	/**
	 * Volatile because onStartCommand runs on the main thread while onHandleIntent writes these
	 * fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// current status
	private volatile boolean cancelled;						// will be set to true on CANCEL
	private volatile PlaylistStorage playlistStore;			// currently loading or saving file
	private volatile PlaylistExpander expander;				// currently expanding playlist


	// Intent actions
	private static final String INTENT_ACTION_LOAD = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.action.LOAD";
	private static final String INTENT_ACTION_SAVE = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.action.SAVE";
	private static final String INTENT_ACTION_EXPAND = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.action.EXPAND";
	private static final String INTENT_ACTION_CANCEL = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.action.CANCEL";

	// Intent extras' names
	private static final String INTENT_EXTRA_FILENAME = "com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME";
	private static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String INTENT_EXTRA_FILES_RES_ID = "com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID";
	private static final String INTENT_EXTRA_TITLES_RES_ID = "com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID";
	private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String INTENT_EXTRA_STATUS = "com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS";
	private static final String INTENT_EXTRA_PLAYLIST_ID = "com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcast actions will be broadcasted to clients who interested
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_ERROR = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager.broadcast.ERROR";
	


	/**
	 * Creates an Audio102870_PlaylistManager IntentService.
	 */
	public Audio102870_PlaylistManager() {
	    // The name given to super names the worker thread that runs onHandleIntent. Intents are
	    // handled one at a time, in arrival order.
	    super("Audio102870_PlaylistManager");
	}
	
	/**
	 * Get current playlist
	 * 
	 * @return Playlist the current playlist, null if none
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Load file from filesystem. This is a synchronous function so it will
	 * depend on the speed of underlying filesystem.
	 * 
	 * @param filename filename of the playlist
	 * @param maxAgeMilliseconds files older than this will be ignored; 0 or less disables the check
	 * @return Playlist object of the playlist; null on any error
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

		Playlist returnPlaylist = null;
		// Kept in a field rather than a local so a CANCEL seen by onStartCommand can mark this
		// store cancelled while load runs.
		playlistStore = new PlaylistStorage();

		if(playlistStore != null) {

			try {
				// The time is taken before load, so time spent reading the file does not count
				// toward the file's age.
				long nowMilliseconds = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if(playlistStore.isCancelled() || playlistStore.hasFailed()) {
					// cancelled or error
					if(playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					long age = nowMilliseconds - playlistStore.timestamp;
					// With the default limit of 86,400,000 ms, a file written 25 hours ago gives
					// an age of 90,000,000, which is over the limit, so it is STALE. A timestamp
					// in the future gives a negative age and is treated as STALE too.
					if(maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) { // age < 0 when system clock messed up
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// retrieve data
						returnPlaylist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e) {
				// no playlist is returned; caller broadcasts PLAYLIST_NOT_LOADED
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e) {
				// No playlist is returned here. The caller turns the null into a
				// PLAYLIST_NOT_LOADED broadcast.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return returnPlaylist;
	}
	
	/**
	 * Get current playlist manager status
	 * 
	 * @param cw The ContextWrapper of the context, usually the Activity
	 * @return PlaylistStatus status of current playlist
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {

		// root preferences file name
		final String ROOT_PREFS_FILE = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager";

		// get SharedPreferences of Root Preference File
		SharedPreferences prefs = cw.getSharedPreferences(
				ROOT_PREFS_FILE, Context.MODE_PRIVATE);

		// There is no STATUS key until setStatus has run once in any process run, so UNKNOWN is
		// returned before that.
		if(prefs != null 
				&& prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant.
			return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		else {
			return PlaylistStatus.UNKNOWN;
		}
	}
	
	/**
	 * Set current playlist. This won't make any file operation, just inner
	 * data.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Internal save file, changing status on the way. When done or error,
	 * broadcast PLAYLIST_SAVED or ERROR respectively.
	 * 
	 * @param playlist The playlist to be saved
	 * @param filename filename of this playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// validate data
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// create new store holding the playlist
			playlistStore = new PlaylistStorage(playlist);

			if(playlistStore == null) return;

			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// preparing intent for broadcast
				Intent intent = new Intent();
				intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(INTENT_EXTRA_FILENAME, filename);

				// broadcasting mission accomplished
				sendBroadcast(intent);
				return;
			}
			catch(IOException e) {
				e.printStackTrace();
			}     
		}

		// Reached when playlist or filename fails the check above, or when save threw IOException.
		// A successful save returns before this point.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);			// error msg broadcasted
	}
	

	/**
	 * Set current playlist manager status. As side effect of calling this
	 * function, the new status will be saved to SharedPreferences.
	 * 
	 * @param Status Current status of playlist manager
	 */
	private void setStatus(PlaylistStatus Status) {

		status = Status;
		// root preferences file name
		final String ROOT_PREFS_FILE = "com.jalnevio.zainudinmz.Audio102870.PlaylistManager";

		// get SharedPreferences of Root Preference File
		SharedPreferences prefs = getSharedPreferences(
				ROOT_PREFS_FILE, Context.MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				// commit writes synchronously, so a client calling getStatus right after a
				// broadcast already reads this value.
				prefsEditor.putString("STATUS", Status.name());
				prefsEditor.commit();		// save changes
			}
		}
	}

	
	/**
	 * Broadcast ERROR message
	 */
	private void broadcastError(String filename, String playlistId) {
		// preparing intent for broadcast
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set last, so callers must call setStatus before
		// broadcastError.
		intent.putExtra(INTENT_EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
		}

		// broadcasting mission accomplished
		sendBroadcast(intent);		
	}
	

	/**
	 * Is playlist manager currently expanding a playlist?
	 * 
	 * @param cw The ContextWrapper of the context, usually the Activity
	 * @return boolean YES if currently expanding a playlist (may take a long time to finish)
	 */
	static boolean isExpanding(ContextWrapper cw) {

		// Reads the persisted status, not the field, so this works with no service instance alive.
		// If the process dies mid-operation, EXPANDING stays stored until the next setStatus.
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Is playlist manager currently loading or expanding a playlist?
	 * 
	 * @param cw The ContextWrapper of the context, usually the Activity
	 * @return boolean YES if currently loading or expanding a playlist (may take a long time to finish)
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {

		final PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Is playlist manager currently saving a playlist, or internal expanding a playlist?
	 * 
	 * @param cw The ContextWrapper of the context, usually the Activity
	 * @return boolean YES if currently saving or expanding a playlist (may take a long time to finish)
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {

		final PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Indicate that IntentService is being created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * Indicate that IntentService is being destroyed. Pending or running
	 * file and expanding operations are cancelled, except a running save.
	 */
	@Override
	public void onDestroy() {

		// Cancels all file and expanding operations.
		if(status != PlaylistStatus.SAVING
				&& playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			// don't wait for status == SAVED and go directly to cancelled
			playlistStore.state = TaskState.CANCELLED;
		}
		if(expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();	// cancel expanding, as we will not have receiver
		}

		// The store check above leaves a store alone while status is SAVING, so a write in
		// progress is not marked cancelled.
		super.onDestroy();
	}

	
	/**
	 * Handle a request to perform an action. All requests are initiated as
	 * an Intent instance containing INTENT_ACTION_ value as the action property
	 * along with the needed extra data. Results and errors are broadcasted.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (INTENT_ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				// gather parameters of this action
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				// The default is 24*60*60*1000 = 86,400,000 ms, which is one day. This fits in int
				// before widening to long.
				final long maxAgeMilliseconds = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				Playlist savedPlaylist = null;

				// validate parameters
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					savedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);

					// Cancellation is checked before the null result, so a cancelled load reports
					// ERROR with CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
					if(cancelled
							|| (playlistStore != null && playlistStore.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);		// error msg broadcasted
					}
					else if(savedPlaylist == null) {
						// error loading, no playlist broadcasted

						// preparing intent for broadcast
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// save error status into broadcast to cause caller update their button states
						broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

						// broadcasting my work
						sendBroadcast(broadcastIntent);
					}
					else {
						if (savedPlaylist != null) {
							// preparing intent for broadcast
							Intent broadcastIntent = new Intent();
							// currentPlaylist is replaced before sendBroadcast, so receivers
							// calling getCurrentPlaylist see the loaded playlist.
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// keep as the current playlist
							currentPlaylist = savedPlaylist;

							// add data to intent of what file gets loaded
							broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

							// broadcast the intent
							sendBroadcast(broadcastIntent);
						}
					}
				}	
			} else if(INTENT_ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// gather parameters of this action
				Playlist resultPlaylist = null;
				// Taken once, so a setCurrentPlaylist call from another thread during expansion
				// does not change the input partway through.
				final Playlist predefPlaylist = currentPlaylist;
				String filename;
				
				if(predefPlaylist != null) {
					// gather parameters of this action
					final String predefPlaylistId = predefPlaylist.getId();
	
					// A missing extra leaves 0. Resources.getStringArray(0) throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
					// A null filename still passes this test. If the save flag is set,
					// savePlaylist then rejects the null and broadcasts ERROR with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && 
							intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);
					// note: an empty filename will not stop us from expanding, it just won't be saved later
	
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, predefPlaylist.getId());		// error msg broadcasted
						return;
					}
					else if(predefPlaylist != null) {
						// access resources for static content
						final Resources resources = getResources();
						if(resources != null) {
							expander = new PlaylistExpander(predefPlaylist.getId(), predefPlaylist.getTitle());
							if(expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								resultPlaylist = expander.withSource(predefPlaylist.getSource()).with(predefPlaylist.getTracks())
										.with(predefPlaylist.getCategories()).with(predefPlaylist.getExtras())
										.withResources(files, titles, descriptions, trackTypes).expand();
							}
						}
					}
					
					// Checked before the result, so a cancelled expansion is discarded even if
					// expand returned a playlist.
					if(expander != null && expander.isCancelled()) {
						// discard the expanding resultPlaylist self
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, predefPlaylistId);
					}
					else if(resultPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);

						if (resultPlaylist != null) {

							// preparing intent for broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// keep as the current playlist
							currentPlaylist = resultPlaylist;
							// currentPlaylist is replaced before the broadcast, so receivers read
							// the expanded playlist.
							broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, resultPlaylist.getId());

							// broadcast the intent
							sendBroadcast(broadcastIntent);

							// maybe SAVE the playlist?
							if(saveAfterExpanding) {
								// Runs after PLAYLIST_EXPANDED is sent, so receivers get EXPANDED
								// even if this save then fails. The stored status moves on to
								// SAVING, then SAVED or ERROR_SAVING.
								savePlaylist(resultPlaylist, filename);
							}
						}
					}
					else {
						// error expanding, no playlist broadcasted
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, predefPlaylistId);
					}		
				}
				else {
					// error: predefPlaylist is null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(INTENT_ACTION_SAVE.equals(action)) {

				// savePlaylist sets SAVING again only when its input is valid. With no current
				// playlist or no filename, the status goes from here straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist savedPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				savePlaylist(savedPlaylist, filename);
			} else if(INTENT_ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * On a CANCEL action this sets the cancelled flag, cancels running
	 * operations and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// act only to CANCEL action
		if(intent != null && INTENT_ACTION_CANCEL.equals(intent.getAction())) {

			// signal all threads to end them immediately
			cancelled = true;
			// This runs on the main thread and can interrupt a load or save already running on the
			// worker thread.
			if(playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;	// signal playlist store to end
			}
			if(expander != null) {
				expander.cancel();		// indicate cancelled
			}

			// stop the service
			stopSelf();
		}

		// super queues every intent, CANCEL included. The queued CANCEL later reaches
		// onHandleIntent, which ignores it. The cancelled flag is never reset, so this instance
		// fails every later request it handles with a CANCELLED status.
		return super.onStartCommand(intent, flags, startId);
	}
}
