package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread.
 * Progress is kept in the volatile status field and mirrored to its own shared preferences so
 * other components can poll it.
 */
public class Audio102874_PlaylistManager extends IntentService {
    /**
     * Static, so the loaded or expanded playlist outlives this service instance and can be shared
     * through the static accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it loaded and is no older than the max age j. Otherwise it
     * returns null with the reason in status. The clock is read before loading.
     */
    private Playlist loadPlaylist(String str, long j) {
        Playlist playlist = null;
        this.playlistStore = new PlaylistStorage();
        if (this.playlistStore != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistStore.load(this, str);
                if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
                    // Age of the stored copy. For example, with a max age of 86400000 ms, a copy
                    // saved 3600000 ms ago is FRESH. A future timestamp gives a negative age,
                    // which counts as STALE.
                    long j2 = currentTimeMillis - this.playlistStore.timestamp;
                    // A non-positive max age disables the staleness check
                    if (j <= 0 || (j2 >= 0 && j2 <= j)) {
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
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The stored name must match a PlaylistStatus constant, because valueOf throws otherwise. A
     * missing key yields UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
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
     * A null playlist, or a null or empty file name, ends as ERROR_SAVING without touching
     * storage.
     */
    private void savePlaylist(Playlist playlist, String str) {
        IOException iOException;
        if (playlist == null || str == null || "".equals(str)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.playlistStore = new PlaylistStorage(playlist);
        if (this.playlistStore != null) {
            try {
                this.playlistStore.save(this, str);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", str);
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
        broadcastError(str, null);
    }

    /**
     * The preferences name is distinct from the other manager's, so their statuses never mix.
     * commit() is synchronous, so pollers see the change immediately.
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
     * Reads the current status, so callers set status first. Null file name or id extras are
     * omitted.
     */
    private void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", this.status.name());
        if (str != null) {
            intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", str);
        }
        if (str2 != null) {
            intent.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", str2);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return PlaylistStatus.LOADING == readStatus || PlaylistStatus.EXPANDING == readStatus;
    }

    /**
     * EXPANDING also reports as saving and loading, because an expand may end with a save.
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
        // A store is not cancelled while SAVING, so shutdown lets a save finish.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
            this.playlistStore.state = TaskState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // CANCEL is handled before queueing so it can reach work already running on the worker
        // thread.
        if (intent != null && "com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistStore != null) {
                this.playlistStore.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, i, i2);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
                // The default max age is one day in milliseconds.
                long longExtra = intent.getLongExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                } else {
                    Playlist playlist = loadPlaylist(stringExtra, longExtra);
                    // Cancellation overrides any load result, so a cancelled load publishes
                    // nothing.
                    if (this.cancelled || ((this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(stringExtra, null);
                    } else if (playlist == null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        intent2.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.STATUS", this.status.name());
                        intent2.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", stringExtra);
                        sendBroadcast(intent2);
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        // The shared playlist is set before PLAYLIST_LOADED is sent, so receivers
                        // can read it.
                        currentPlaylist = playlist;
                        intent3.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME", stringExtra);
                        sendBroadcast(intent3);
                    }
                }
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist2 = currentPlaylist;
                if (playlist2 == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist2.getId();
                // Each id must name a string-array resource, because getStringArray is called on
                // all four.
                int intExtra = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILES_RES_ID", 0);
                int intExtra2 = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TITLES_RES_ID", 0);
                int intExtra3 = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int intExtra4 = intent.getIntExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String stringExtra2 = intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME");
                // A null file name passes this check, and a requested save then reports
                // ERROR_SAVING.
                boolean z = !"".equals(stringExtra2) ? intent.getBooleanExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                Playlist playlist3 = null;
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist2.getId());
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        this.playlistExpander = new PlaylistExpander(playlist2.getId(), playlist2.getTitle());
                        if (this.playlistExpander != null) {
                            String[] stringArray = resources.getStringArray(intExtra);
                            String[] stringArray2 = resources.getStringArray(intExtra2);
                            String[] stringArray3 = resources.getStringArray(intExtra3);
                            String[] stringArray4 = resources.getStringArray(intExtra4);
                            playlist3 = this.playlistExpander.withDescription(playlist2.getDescription()).withImageUrl(playlist2.getImageUrl()).withAuthor(playlist2.getAuthor()).withTracks(playlist2.getTracks()).withResources(stringArray, stringArray2, stringArray3, stringArray4).build();
                        }
                    }
                }
                // A CANCEL during the build wins over a successful result.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist3 == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist3 != null) {
                        Intent intent4 = new Intent();
                        intent4.setAction("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent4.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces the shared one before the broadcast and
                        // any save.
                        currentPlaylist = playlist3;
                        intent4.putExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.PLAYLIST_ID", playlist3.getId());
                        sendBroadcast(intent4);
                    }
                    if (z) {
                        savePlaylist(playlist3, stringExtra2);
                    }
                }
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.jalnevio.zainudinmz.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalnevio.zainudinmz.Audio102874.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
}
