/*
 * Runs playlist load, expand and save requests in order on the IntentService worker thread, and
 * publishes each result as a broadcast plus a status name kept in private SharedPreferences. LOAD
 * reads a stored playlist through PlaylistStorage and accepts it only when its age is within a
 * limit. EXPAND combines the current playlist with four string-array resources through
 * PlaylistExpander, and SAVE writes the current playlist to a file. The playlist produced by a
 * load or expand sits in a static field read through getCurrentPlaylist. CANCEL is handled on
 * arrival in onStartCommand, raising flags that the worker tests between its long steps.
 */
package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio102742_PlaylistManager extends IntentService {
	/**
	 * The preferences name carries this class's prefix, so its status is kept apart from any other
	 * manager's.
	 */
	private static final String PLAYLISTMANAGER_PREFS_NAME =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager";

	/**
	 * Key for the PlaylistStatus enum name written by setStatus and read by readStatus.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Accepted request actions; ACTION_CANCEL is acted on in onStartCommand rather than in
	 * onHandleIntent.
	 */
	private static final String ACTION_LOAD =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.action.CANCEL";

	/**
	 * Outcome broadcasts, each sent with Intent.CATEGORY_DEFAULT.
	 */
	private static final String ACTION_PLAYLIST_LOADED =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR =
			"com.jalnevio.zainudinmz.Audio102742.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra keys lack the class-specific prefix that the actions carry, and the same keys
	 * serve requests and broadcasts.
	 */
	private static final String EXTRA_FILENAME =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECONDS =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Default LOAD age limit: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;

	/**
	 * Static and shared within the process; replaced after a successful load or expand, and used
	 * as the source for EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread (onStartCommand, onDestroy) reads these while the worker
	 * thread writes them; store is the PlaylistStorage of the latest load or save.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL and never reset here, so it remains true for this service instance.
	 */
	private volatile boolean cancelled;

    public Audio102742_PlaylistManager() {
		super("Audio102742_PlaylistManager");
    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been written; valueOf throws IllegalArgumentException if
	 * the stored text is not an enum constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(
		                                PLAYLISTMANAGER_PREFS_NAME,
		                                MODE_PRIVATE);

		if (prefs != null &&
		    prefs.contains(PREF_STATUS)) {
			String statusName = prefs.getString(PREF_STATUS,
			                                    PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Only LOADING or EXPANDING count, so this turns false as soon as loadPlaylist writes its
	 * result status, before the LOAD broadcast goes out.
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

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any pending load and expand tasks
		if (status != PlaylistStatus.SAVING && store != null &&
		    (store.isPending() || store.isRunning())) {
			// Guarded by the SAVING test so destroying the service does not cancel a save in
			// progress.
			store.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Every branch writes a starting status, then a final one, then broadcasts.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// A non-positive value switches the age check in loadPlaylist off.
				final long maxAgeMilliseconds =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
								            ONE_DAY_MILLIS);

				// The filename extra goes into the error broadcast only when it is non-null, so an
				// empty name is included and a missing one is not.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Yields a playlist only when the status becomes FRESH; otherwise null with
					// the status already recorded.
					Playlist playlist =
							loadPlaylist(filename, maxAgeMilliseconds);

					// Handle attempts to cancel playlist load
					if (cancelled ||
					    (store  != null && store.isCancelled()) ||
					    (expander != null && expander.isCancelled())) {
						// Cancellation overrides a returned playlist; the store test covers a
						// CANCEL that came in during store.load.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Store reference to
							// currentPlaylist
							if (playlist != null) {
								final Intent broadcast =
										new Intent();
 
								broadcast.setAction(
										ACTION_PLAYLIST_LOADED);
								broadcast.addCategory(
										Intent.CATEGORY_DEFAULT);

								// Stored before sendBroadcast so receivers calling
								// getCurrentPlaylist get the new playlist; the status remains
								// FRESH.
								setCurrentPlaylist(playlist);

								broadcast.putExtra(EXTRA_FILENAME,
										           filename);

								sendBroadcast(broadcast);
							}
						} else {
							// Notify subscribers that
							// playlist load failed
							final Intent broadcast =
							        new Intent();
 
							broadcast.setAction(
								ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(
								Intent.CATEGORY_DEFAULT);

							// Whatever loadPlaylist recorded, such as STALE or NOT_FOUND, tells
							// receivers why no playlist arrived.
							broadcast.putExtra(EXTRA_STATUS,
									           status.name());

							broadcast.putExtra(EXTRA_FILENAME,
									           filename);

							sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist      = null;
				Playlist oldPlaylist   = getCurrentPlaylist();

				// With no current playlist there is nothing to expand; the error broadcast carries
				// no filename or ID.
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String   oldPlaylistID = oldPlaylist.getId();

					// Missing IDs default to 0, and getStringArray throws
					// Resources.NotFoundException for an ID with no resource, so all four must be
					// passed.
					final int filesResID =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

					final int titlesResID =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					final int descriptionsResID =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					final int trackTypesResID =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename =
						intent.getStringExtra(EXTRA_FILENAME);

					// An empty filename disables saving here, but a null one passes and
					// savePlaylist reports ERROR_SAVING.
					final boolean saveAfterExpanding =
						!"".equals(filename) &&
						intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);

					// Handle attempts to cancel playlist expand
					if (cancelled) {
						// A CANCEL that already arrived ends the request before any resources are
						// read.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistID);
						return;
					} else {
						if (oldPlaylist != null) {
							final Resources resources = getResources();

							if (resources != null) {
								// Built from the old playlist's ID and name; the chain adds its
								// tracks, repeat mode, position, shuffle mode and the four arrays,
								// and expand returns the new playlist.
								expander = new PlaylistExpander(
									oldPlaylist.getId(),
									oldPlaylist.getName());

								if (expander != null) {
									final String[] files =
										resources.getStringArray(filesResID);
									final String[] titles =
										resources.getStringArray(titlesResID);
									final String[] descriptions =
										resources.getStringArray(descriptionsResID);
									final String[] trackTypes =
										resources.getStringArray(trackTypesResID);

									playlist = expander.withTracks(
										oldPlaylist.getTracks())
										.withRepeatMode(oldPlaylist.getRepeatMode())
										.withPosition(oldPlaylist.getPosition())
										.withShuffleMode(oldPlaylist.getShuffleMode())
										.withResources(files,
										   titles,
										   descriptions,
										   trackTypes)
										.expand();
								}
							}
						}
					}

					// Handle attempts to cancel playlist expand
					if (expander != null && expander.isCancelled()) {
						// A CANCEL during expand lands here; the result is discarded and the old
						// playlist stays current.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistID);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistID);
					} else {
						// Written before the broadcast and then overwritten by the save statuses
						// when saveAfterExpanding is true.
						setStatus(PlaylistStatus.EXPANDED);

						// Store reference to
						// currentPlaylist
						if (playlist != null) {
							final Intent broadcast =
									new Intent();

							broadcast.setAction(
									ACTION_PLAYLIST_EXPANDED);
							broadcast.addCategory(
									Intent.CATEGORY_DEFAULT);

							// Replaced before sending so PLAYLIST_EXPANDED receivers read the
							// expanded playlist.
							setCurrentPlaylist(playlist);

							broadcast.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.getId());

							sendBroadcast(broadcast);
						}

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set before savePlaylist validates anything, which also stops onDestroy from
				// cancelling the store.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = getCurrentPlaylist();
				final String filename =
					intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing
				// (Handled in onStartCommand)
			}
		}
	}

	/**
	 * Executes on the main thread before queuing, so CANCEL works even while the worker is busy;
	 * the CANCEL intent is still queued afterwards and ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(
			Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// The flag reaches a request that has not yet built its store or expander; the
				// calls below reach one already running.
				cancelled = true;

				// Cancel any pending load and expand tasks
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();

				// Nothing interrupts the request on the worker thread; it notices the cancellation
				// only through the flags it checks.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The field goes first because broadcastError reads it; commit is synchronous, so readStatus
	 * sees the change after this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		final SharedPreferences prefs = getSharedPreferences(
				PLAYLISTMANAGER_PREFS_NAME, MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();

			}
		}
	}

	/**
	 * Reports the current status field, so status must be set before calling; null arguments leave
	 * their extras out.
	 */
	private void broadcastError(String filename,
	                            String playlistId) {
		final Intent broadcast = new Intent();

		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS,
				           status.name());

		if (filename != null) {
			broadcast.putExtra(
					EXTRA_FILENAME,
					filename);
		}

		if (playlistId != null) {
			broadcast.putExtra(
					EXTRA_PLAYLIST_ID,
					playlistId);
		}

		sendBroadcast(broadcast);
	}

	private Playlist loadPlaylist(String filename,
			long maxAgeMilliseconds) {
		Playlist playlist = null;

		// A fresh storage object per load lets CANCEL and onDestroy target this load.
		store = new PlaylistStorage();

		if (store != null) {
			try {
				// Captured before loading, so load time is not added to the age.
				final long now = System.currentTimeMillis();

				store.load(this, filename);

				// A cancelled but not failed load leaves LOADING in place; onHandleIntent then
				// records CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Default limit examples: a timestamp one hour old gives 3,600,000, which
					// passes as FRESH; three days old gives 259,200,000 and is STALE; a future
					// timestamp gives a negative age and is STALE.
					final long age = now - store.timestamp;

					if (maxAgeMilliseconds <= 0L ||
					    ( age >= 0L &&
					      age <= maxAgeMilliseconds )) {
						playlist = store.toPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException exception) {
				// Must precede the IOException catch because FileNotFoundException is its
				// subclass.
				setStatus(
						PlaylistStatus.NOT_FOUND);
			} catch (IOException exception) {
				exception.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Shared by SAVE and the save after EXPAND; SAVING is set again since an expand left EXPANDED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null ||
		    "".equals(filename) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// The new store is what a CANCEL in onStartCommand would mark cancelled during this
			// save.
			store = new PlaylistStorage(playlist);

			if (store != null) {
				try {
					store.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					// Notify subscribers that playlist
					// was saved
					final Intent broadcast = new Intent();

					broadcast.setAction(ACTION_PLAYLIST_SAVED);
					broadcast.addCategory(
						Intent.CATEGORY_DEFAULT);

					broadcast.putExtra(EXTRA_FILENAME,
						       filename);

					sendBroadcast(broadcast);
				} catch (IOException exception) {
					exception.printStackTrace();

					// Failure yields ERROR_SAVING plus an error broadcast with the filename.
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
}
