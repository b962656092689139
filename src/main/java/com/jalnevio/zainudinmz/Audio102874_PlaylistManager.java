/*
 * Processes LOAD, EXPAND and SAVE intents in order on the IntentService worker, sending a
 * broadcast with the outcome of each. LOAD reads a stored playlist and checks its age, EXPAND
 * combines the current playlist with string-array resources, and SAVE writes the current playlist
 * to a file. setStatus records each step both in a field and in this class's own preferences file,
 * where the static isLoading, isExpanding and isSaving read it. Results pass between jobs through
 * the static currentPlaylist, and CANCEL is intercepted in onStartCommand before it is queued.
 */
package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio102874_PlaylistManager extends IntentService {
    /**
     * Shared across instances and callers because it is static; a failed job never changes it,
     * only a successful LOAD or EXPAND or a setCurrentPlaylist call does.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker; it is never cleared, so later LOAD and EXPAND jobs on this instance all
     * report cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so a CANCEL can cancel the expansion while the worker is building it.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStorage playlistStore;
    /**
     * Latest status set by this instance; its name goes into the error and not-loaded broadcasts,
     * and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it loaded and is no older than maxAge. Otherwise it
     * returns null with the reason in status. The clock is read before loading.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.playlistStore = new PlaylistStorage();
        if (this.playlistStore != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistStore.load(this, fileName);
                // When the store was cancelled without failing, neither branch runs, so status
                // stays LOADING and null comes back for onHandleIntent to report as cancelled.
                if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
                    // Example with maxAge 86400000: a timestamp 60000 ms before the clock reading
                    // gives age 60000 and FRESH, 100000000 ms before gives STALE, and a timestamp
                    // after the clock reading gives a negative age and STALE.
                    long age = currentTimeMillis - this.playlistStore.timestamp;
                    // A non-positive max age disables the staleness check
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = this.playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gives UNKNOWN when no STATUS is stored; a stored value must be an exact PlaylistStatus
     * constant name for valueOf, which matches what setStatus stores.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE; the name has to match setStatus.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalnevio.zainudinmz.Audio102874.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends in PLAYLIST_SAVED carrying the file name, or in an ERROR broadcast with ERROR_SAVING
     * when the playlist is null, the name is null or empty, or save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        IOException iOException;
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so onStartCommand can mark it cancelled; onDestroy skips it while
        // status is SAVING.
        this.playlistStore = new PlaylistStorage(playlist);
        if (this.playlistStore != null) {
            try {
                this.playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                iOException = e;
            }
        } else {
            return;
        }
        iOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Because commit completes the write before returning, setting status ahead of a broadcast
     * lets receivers read the new value with readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.jalnevio.zainudinmz.Audio102874.PlaylistManager", 0);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit != null) {
            edit.putString("STATUS", playlistStatus.name());
            edit.commit();
        }
    }

    /**
     * Carries the current status name, so callers set the status first; the file name and playlist
     * id extras appear only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return PlaylistStatus.LOADING == readStatus || PlaylistStatus.EXPANDING == readStatus;
    }

    /**
     * EXPANDING counts too, as an expansion may finish with savePlaylist when SAVE_AFTER_EXPANDING
     * is set.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return PlaylistStatus.SAVING == readStatus || PlaylistStatus.EXPANDING == readStatus;
    }

    public Audio102874_PlaylistManager() {
        super("Audio102874_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks a pending or running load as cancelled unless status is SAVING, and cancels a
        // pending or running expansion.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
            this.playlistStore.state = TaskState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queuing, so a CANCEL can reach a job still inside
        // onHandleIntent, which checks the flags after its current step returns.
        if (intent != null && "com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistStore != null) {
                this.playlistStore.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // The CANCEL intent is still passed to super and queued, and onHandleIntent does
            // nothing for it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
                // 86400000 ms equals 24 hours and is used without a MAX_AGE_MILLISECS extra; a
                // value of 0 or less turns the age check off.
                long maxAge = intent.getLongExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Checked before the result, so a cancel during loading gives
                    // CANCELLED_LOADING even when a playlist was returned.
                    if (this.cancelled || ((this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist == null) {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    } else {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Set before the broadcast, so receivers that call getCurrentPlaylist see
                        // the loaded playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(loadedIntent);
                    }
                }
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = basePlaylist.getId();
                // Each id must name a string-array resource; a missing extra gives 0, and
                // getStringArray throws Resources.NotFoundException for an id with no resource.
                int filesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
                // An empty name yields false without reading the extra; a null name still reads it
                // and later fails in savePlaylist with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) ? intent.getBooleanExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                Playlist expandedPlaylist = null;
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.getId());
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Set before build so CANCEL or onDestroy can cancel it mid-chain.
                        this.playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                        if (this.playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expandedPlaylist = this.playlistExpander.withDescription(basePlaylist.getDescription()).withImageUrl(basePlaylist.getImageUrl()).withAuthor(basePlaylist.getAuthor()).withTracks(basePlaylist.getTracks()).withResources(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // As in LOAD, cancellation is checked before the result.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(expandedIntent);
                    }
                    // Runs after the EXPANDED broadcast; status moves to SAVING and then SAVED or
                    // ERROR_SAVING, with a second broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.SAVE".equals(action)) {
                // A null current playlist or a missing file name makes savePlaylist end in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
}
