/*
 * Runs playlist work on a background worker as an IntentService: it loads a playlist file, expands
 * the current playlist into a child built from string-array resources, and saves the current
 * playlist, reporting each outcome as a broadcast. Loading keeps a file only when it is younger
 * than a maximum age, and then publishes it as the static current playlist. Expanding reads that
 * same playlist as its parent and may save the child afterwards, so a load or setCurrentPlaylist
 * must come first. Every step writes its status both to a field and to shared preferences, which
 * the static query helpers read from other components. Cancel requests are handled in
 * onStartCommand, which sets a flag and cancels the running storage or expander task.
 */
package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio102875_PlaylistManager extends IntentService {
	
	public static final String ACTION_LOAD = 
			"com.jalnevio.zainudinmz.Audio102875.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND = 
			"com.jalnevio.zainudinmz.Audio102875.PlaylistManager.action.EXPAND";
	
	public static final String ACTION_SAVE = 
			"com.jalnevio.zainudinmz.Audio102875.PlaylistManager.action.SAVE";
	
	public static final String ACTION_CANCEL = 
			"com.jalnevio.zainudinmz.Audio102875.PlaylistManager.action.CANCEL";

	public static final String EXTRA_STATUS = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILENAME = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String BROADCAST_PLAYLIST_LOADED 
	= "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED 
	= "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_EXPANDED 
	= "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String BROADCAST_PLAYLIST_SAVED 
	= "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR 
	= "com.jalnevio.zainudinmz.Audio102875.PlaylistManager.broadcast.ERROR";
	
	private static final String PREFS = 
			"com.jalnevio.zainudinmz.Audio102875.PlaylistManager";
		
	private static final String STATUS_KEY = 
			"STATUS";
	
	
	
	/**
	 * Static, so it outlives each short-lived service instance; load and expand replace it, while
	 * save and expand read it.
	 */
	private static Playlist currentPlaylist;
	
	
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent replaces it on the worker thread.
	 */
	private volatile PlaylistStorage storage;
		
	private volatile PlaylistExpander expander;
	
	/**
	 * Set on the main thread by a cancel request and checked by the worker between steps.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Holds the last status written by setStatus; broadcastError and the not-loaded broadcast send
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loads and is fresh; in all other cases it returns null
	 * and sets NOT_FOUND, STALE or ERROR_LOADING, except when the load is cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A failed load is ERROR_LOADING; a cancelled one returns null without calling
				// setStatus, and the caller sets CANCELLED_LOADING.
				if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (storage.isCancelled() || storage.isFailed()) return null;				
				// Example: with the default maxAgeMillis of 86400000 and a file stamped 1000 ms
				// ago, age is 1000, so the playlist is FRESH; a maxAgeMillis of zero or less skips
				// the age test, and a stamp in the future gives a negative age, which counts as
				// STALE.
				long age = now - storage.timestamp;
				if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
					result = storage.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else
					setStatus(PlaylistStatus.STALE);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);	
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);	
			}
		}
		
		return result;
	}

	/**
	 * Returns UNKNOWN when no status is stored; a stored string that is not an enum constant name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) 
			result = PlaylistStatus.valueOf(prefs.
					getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio102875_PlaylistManager.currentPlaylist = playlist;
	}

	
	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast;
	 * otherwise the playlist is written and SAVED is broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistStorage(playlist);
		if (storage != null) {
			try {
				storage.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);				

				Intent bi = new Intent();
				bi.setAction(BROADCAST_PLAYLIST_SAVED);
				bi.addCategory(Intent.CATEGORY_DEFAULT);
				bi.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(bi);
			
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError (filename, null);
			}
		}
	
	}

	/**
	 * commit writes synchronously, so a readStatus call made after this returns already sees the
	 * new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = 
				getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			bi.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) 
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(bi);
	}


	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Only LOADING and EXPANDING count; a stored FRESH or STALE result reads as false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	} 
	
	



	
	/**
	 * The name is given to the worker thread that runs onHandleIntent.
	 */
	public Audio102875_PlaylistManager() {
		super("Audio102875_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) { // a running save is left to finish
			if (storage != null && (storage.isPending() || storage.isRunning())) 
				storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) 
			 expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time, so load, expand and save never
	 * overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String sourceFilename = 
						intent.getStringExtra(Audio102875_PlaylistManager.EXTRA_FILENAME);

				// defaults to one day
				long maxAge = 
						intent.getLongExtra(Audio102875_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 
								86400000L);

				// An empty filename is handled like a missing one: ERROR_LOADING plus an error
				// broadcast, and nothing is read.
				if (sourceFilename == null || "".equals(sourceFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(sourceFilename, null);
				} else {
					final Playlist playlist = 
							loadPlaylist(sourceFilename, maxAge);
					
					// Cancellation is checked before the null test, so a cancelled load reports
					// CANCELLED_LOADING instead of NOT_LOADED, replacing any status that
					// loadPlaylist had set.
					if (cancelled || 
							storage != null && storage.isCancelled() || 
							expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError (sourceFilename, null);
					} else if (playlist == null) {
						
						Intent bi = new Intent();
						bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						// Here the status is the one loadPlaylist set: NOT_FOUND, STALE or
						// ERROR_LOADING.
						bi.putExtra(EXTRA_STATUS, status.name());
						bi.putExtra(EXTRA_FILENAME, sourceFilename);
						sendBroadcast(bi);
						
					} else if (playlist != null) {
						
						Intent bi = new Intent();
						bi.setAction(BROADCAST_PLAYLIST_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is published before the broadcast, so receivers can read it
						// through getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						bi.putExtra(EXTRA_FILENAME, sourceFilename);
						sendBroadcast(bi);
					}
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// The parent is whatever the last load, expand or setCurrentPlaylist left in the
				// static field.
				final Playlist parent = Audio102875_PlaylistManager.getCurrentPlaylist();
				
				if (parent == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String parentId = parent.getId();
				
				// Each resource id defaults to 0 when absent; the caller must supply all four as
				// string-array resources, because each one is passed to getStringArray.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID , 0);

				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID , 0);

				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID , 0);

				int trackTypeIdsId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID , 0);

				String targetFilename = intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test, because only the empty string is rejected;
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING , false) &&
						!"".equals(targetFilename);
						
				Playlist child = null;

				// A cancel that arrived before this point stops the work before any resources are
				// read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, parent.getId());
					return;
				} else if (parent != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistExpander(parent.getId(), parent.getTitle());
						if (expander != null) {
							String[] filenames = 
									resources.getStringArray(filesId);
							String[] titles = 
									resources.getStringArray(titlesId);
							String[] descriptions = 
									resources.getStringArray(descriptionsId); 
							String[] trackTypeIds = 
									resources.getStringArray(trackTypeIdsId);

							// The child copies the parent's description, image, date and category,
							// and gets its tracks from the four arrays passed together to
							// addTracks.
							child = expander
								.setDescription(parent.getDescription())
								.setImage(parent.getImage())
								.setDate(parent.getDate())
								.setCategory(parent.getCategory())
								.addTracks(filenames, titles, descriptions, trackTypeIds)
								.build();
						}
					}
				}
				
				// A cancel that arrives while build is running wins over a built child.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, parentId);
				} else if (child != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (child != null) {
						
						Intent bi = new Intent();
						bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						// The child replaces the parent as the current playlist, so a later save
						// or expand uses the child.
						setCurrentPlaylist(child);
						bi.putExtra(EXTRA_PLAYLIST_ID, child.getId());
						sendBroadcast(bi);
					}
					
					// Saving runs after the expanded broadcast; it changes the stored status to
					// SAVING and then to SAVED or ERROR_SAVING, so EXPANDED does not remain.
					if (saveAfterExpanding) savePlaylist(child, targetFilename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, parentId);
				}
				
			} else if (ACTION_SAVE.equals(action)) {

				// SAVING is set here and again inside savePlaylist, unless the playlist or
				// filename is missing.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(getCurrentPlaylist(), intent
						.getStringExtra(Audio102875_PlaylistManager.EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null &&
		ACTION_CANCEL.equals(intent
			.getAction())) {
			cancelled = true;
			if (storage != null) storage.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			// The cancel intent is still handed to super afterwards, so it is queued;
			// onHandleIntent does nothing with it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}	

}
