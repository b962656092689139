/*
 * Handles queued intents on a worker thread to load a playlist from storage, expand it from
 * string-array resources, or save it, and announces every result with a broadcast. Each step
 * records a PlaylistStatus through setStatus, both in a field and in a private preferences file
 * that the static helpers read from any ContextWrapper. The static currentPlaylist carries the
 * playlist between requests: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it, so
 * the latter two depend on an earlier LOAD or setCurrentPlaylist. Cancellation is applied in
 * onStartCommand as the CANCEL intent arrives, by flagging the storage and expander tasks in use.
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

public class Audio102872_PlaylistManager extends IntentService {

	/**
	 * Volatile so that changes made on the main thread in onStartCommand and onDestroy and on the
	 * worker thread in onHandleIntent are seen by both.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStorage storage;
	/**
	 * Once set by CANCEL it is never cleared here, so later LOAD and EXPAND requests handled by
	 * this instance end as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Read by broadcastError and the PLAYLIST_NOT_LOADED broadcast as the reason, which is why
	 * setStatus precedes them.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Static so it survives between service instances; replaced on a successful load or expand, or
	 * directly through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null; // shared among contexts
	
	public Audio102872_PlaylistManager() {
		super("Audio102872_PlaylistManager");
	  	this.status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Returns UNKNOWN while no status has been committed; the stored name is converted with
	 * valueOf and so must be a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences("com.jalnevio.zainudinmz.Audio102872.PlaylistManager", Context.MODE_PRIVATE);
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
	 * Reads the preferences file on every call; EXPANDING satisfies both this check and
	 * isSavingOrExpanding.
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
	 * Holds the new PlaylistStorage in the storage field so a CANCEL can reach it, and returns the
	 * playlist only if its timestamp is within maxAge. For maxAge 86,400,000 ms, a file stamped
	 * 7,200,000 ms ago is FRESH and returned, while one stamped 100,000,000 ms ago is STALE and
	 * null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Captured before the load; a future timestamp gives a negative timeElapsed and
				// counts as stale, unless maxAge is 0 or less, which disables the age check.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled load sets no status here and returns null, leaving LOADING for
				// onHandleIntent to replace; a failed one sets ERROR_LOADING.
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
	 * Any null input, an empty filename, or an IOException ends at ERROR_SAVING with an ERROR
	 * broadcast. SAVING is set here too because EXPAND calls this directly, and onDestroy leaves
	 * storage alone while that status holds.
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
					intentResponse.setAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
					intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentResponse);
					
					// Skips the failure reporting below, which all other paths reach.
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
	 * The reason sent is the current status, so it must already be set; filename and playlistId
	 * are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentResponse = new Intent();
		intentResponse.setAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.ERROR");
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
	 * commit is synchronous, so the stored value is visible to readStatus once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences("com.jalnevio.zainudinmz.Audio102872.PlaylistManager", Context.MODE_PRIVATE);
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
		// Leaves a running save alone and marks other unfinished storage or expander work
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
	 * Called on the main thread for each intent before it joins the IntentService queue, so CANCEL
	 * can stop work already running on the worker thread; the intent still reaches onHandleIntent,
	 * where it is a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ( "com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.CANCEL".equals(action) ) {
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
			if ( "com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.LOAD".equals(action) ) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
				// Default one day: 86400*1000 = 86,400,000 ms, within int range before becoming a
				// long.
				final long maxAge = intent.getLongExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400*1000);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loadPlaylist returns because a cancel can arrive during it;
					// any cancel signal gives CANCELLED_LOADING rather than a result.
					if (!cancelRequested && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent intentResponse = new Intent();
								intentResponse.setAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so receivers find it through
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intentResponse);
							}
						}
						else {
							Intent intentResponse = new Intent();
							intentResponse.setAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
							// The status explains the missing playlist: STALE, NOT_FOUND or
							// ERROR_LOADING.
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
					// A null or empty filename fails at once, without creating storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ( "com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.EXPAND".equals(action) ) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;
				// Without a current playlist the request fails with ERROR_EXPANDING and no
				// playlist id.
				if (playlist != null) {
					playlistId = playlist.getId();
					int filesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
					// A null filename is not rejected here; savePlaylist rejects it later with
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)==true);
					
					// A cancel received before building ends here, before an expander exists.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before the build so it can be cancelled
							// mid-build; the result keeps the original id, title, description,
							// category, artwork and date.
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
						// Null when resources are unavailable, which leads to ERROR_EXPANDING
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
							intentResponse.setAction("com.jalnevio.zainudinmz.Audio102872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded copy becomes the shared playlist before the broadcast,
							// so a later SAVE writes it.
							currentPlaylist = playlist;
							intentResponse.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentResponse);
						}
						
						// Save expanded version ?
						if (saveAfterExpanding) {
							// Happens after PLAYLIST_EXPANDED is sent, so receivers see that
							// broadcast before PLAYLIST_SAVED or ERROR.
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
			else if ( "com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.SAVE".equals(action) ) {
				// Writes the current shared playlist; if there is none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			else if ( "com.jalnevio.zainudinmz.Audio102872.PlaylistManager.action.CANCEL".equals(action) ) {
				// Cancellation request is already handled in onStartCommand(Intent intent, int flags, int startId)
			}
		}
	}
}
