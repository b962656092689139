/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, choosing the work
 * by the intent's action string and reporting each outcome with a broadcast. Progress is a
 * PlaylistStatus that setStatus writes to a field and to a private preferences file, so the static
 * helpers can read it from any ContextWrapper without a service instance. The working playlist
 * lives in the static currentPlaylist: LOAD fills it from storage, EXPAND replaces it with a copy
 * built from string-array resources, and SAVE writes it out, so EXPAND and SAVE need an earlier
 * LOAD or setCurrentPlaylist. A CANCEL intent is acted on in onStartCommand by flagging the
 * running storage or expander task.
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

public class Audio102871_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy read and change these on the main thread while
	 * onHandleIntent sets them on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStorage storage;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so for the rest of this instance's
	 * life later LOAD and EXPAND requests end as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Last status set by this instance; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
	 * it, so setStatus has to run before them.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Static so the playlist outlives each service instance; the service replaces it on a
	 * successful load or expand, and setCurrentPlaylist lets callers set it directly.
	 */
	private static Playlist currentPlaylist = null; // shared among contexts
	
	public Audio102871_PlaylistManager() {
		super("Audio102871_PlaylistManager");
	  	this.status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has committed a value; the stored string goes through
	 * valueOf, so it must match a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences("com.jalnevio.zainudinmz.Audio102871.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				status = PlaylistStatus.valueOf( sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
			}
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Each helper reads the preferences file afresh, so it sees the latest committed status;
	 * EXPANDING counts both here and in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
	}


	/**
	 * Loads into a new PlaylistStorage held in the storage field so a CANCEL can flag it, and
	 * returns the playlist only when its saved timestamp is within maxAge. With the default maxAge
	 * of 86,400,000 ms, a file stamped 3,600,000 ms before now gives timeElapsed 3,600,000, so the
	 * playlist is returned and the status is FRESH; one stamped 90,000,000 ms before gives STALE
	 * and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Taken before the load, so age is measured from when the request began; a
				// timestamp later than now makes timeElapsed negative and counts as stale unless
				// maxAge is 0 or less, which turns the age check off.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A failed load sets ERROR_LOADING; a cancelled one leaves the status at LOADING and
				// returns null.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long timeElapsed = now - storage.timestamp;
					if ( (maxAge <= 0) || (timeElapsed >= 0 && timeElapsed <= maxAge) ) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
		    }
		}
		
		return playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an ERROR broadcast carrying the filename. SAVING is set here as well
	 * because the EXPAND path calls this directly, and that status keeps onDestroy from cancelling
	 * the storage task mid-save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ( (playlist != null) && (filename != null) && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					Intent intentResponse = new Intent();
					intentResponse.setAction("com.jalnevio.zainudinmz.Audio102871.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
					intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentResponse);
					
					// Returning skips the error reporting below, which every other path reaches.
					return;
			    }
				catch(IOException ex) {
			        ex.printStackTrace();
			    }
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sends the current status name as the reason, so callers set the status first; filename and
	 * playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentResponse = new Intent();
		intentResponse.setAction("com.jalnevio.zainudinmz.Audio102871.PlaylistManager.broadcast.ERROR");
		intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
		intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentResponse);
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences("com.jalnevio.zainudinmz.Audio102871.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left running; other unfinished storage or expander work is marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
	 * takes effect while earlier work is still running instead of waiting its turn. The CANCEL
	 * intent still goes to super and reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ( "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.action.CANCEL".equals(action) ) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ( "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.action.LOAD".equals(action) ) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
				// The default, 86400*1000 = 86,400,000 ms, is one day and fits in an int before
				// widening to long.
				final long maxAge = intent.getLongExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400*1000);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel can land at any point during loadPlaylist, so the flag and both
					// task states are checked after it returns; any of them turns the result into
					// CANCELLED_LOADING.
					if (!cancelRequested && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent intentResponse = new Intent();
								intentResponse.setAction("com.jalnevio.zainudinmz.Audio102871.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers can fetch it through
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intentResponse);
							}
						}
						else {
							Intent intentResponse = new Intent();
							intentResponse.setAction("com.jalnevio.zainudinmz.Audio102871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here tells receivers why nothing was loaded: STALE,
							// NOT_FOUND or ERROR_LOADING.
							intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", status.name());
							intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentResponse);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// A null or empty filename ends the request without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ( "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.action.EXPAND".equals(action) ) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;
				// With no current playlist the request goes straight to ERROR_EXPANDING, with no
				// playlist id in the broadcast.
				if (playlist != null) {
					playlistId = playlist.getId();
					int filesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, but savePlaylist then rejects
					// it and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)==true);
					
					// A cancel that arrived before building ends the request here, before any
					// expander is created.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Kept in the field before building so onStartCommand or onDestroy can
							// cancel it mid-build; the copy keeps the id and title and takes
							// description, category, artwork and date from the current playlist.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] ayah = resources.getStringArray(descriptionsResId);
								final String[] type = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander.setDescription(playlist.getDescription())
															.setCategory(playlist.getCategory())
															.setImage(playlist.getArtwork())
															.setDate(playlist.getDate())
															.addTracks(files, titles, ayah, type)
															.build(); 
						    }
					    }
						// Stays null if resources are unavailable, which leads to ERROR_EXPANDING
						// below.
						playlist = expandedPlaylist;
					}
					
					// An early cancel has returned above; this catches a cancel during the build.
					if ( ( expander != null ) && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							Intent intentResponse = new Intent();
							intentResponse.setAction("com.jalnevio.zainudinmz.Audio102871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before broadcasting, so receivers and a
							// later SAVE see the expanded copy.
							currentPlaylist = playlist;
							intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentResponse);
						}
						
						// Save expanded version ?
						if (saveAfterExpanding) {
							// Runs after the PLAYLIST_EXPANDED broadcast, so receivers get that
							// first and then PLAYLIST_SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ( "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.action.SAVE".equals(action) ) {
				// Saves whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			else if ( "com.jalnevio.zainudinmz.Audio102871.PlaylistManager.action.CANCEL".equals(action) ) {
				// Cancellation request is already handled in onStartCommand(Intent intent, int flags, int startId)
			}
		}
	}
}
