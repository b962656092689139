/*
 * Runs an Android service that keeps a map of audio items keyed by source URI and hands the slow
 * work to three other services: FileDownloader fetches files, AudioCacheSaver writes the map to a
 * named file and AudioCacheLoader reads one back. Requests go out through startService, and the
 * outcomes come back as broadcasts that the three nested receivers, registered in onCreate, match
 * against the file name or URI of the request in flight. Each receiver updates the shared fields
 * and the map, then sends an AudioCache.broadcast event of its own for the rest of the app.
 * Switching cache files is a chain: save the current file, then load the pending one only once the
 * save reports back. Most public methods forward to the map and return a neutral value after
 * onDestroy has set it to null.
 */
package com.jalnevio.zainudinmz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements InfoLoader {
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Name of the cache file whose contents the map holds; it stays empty until a LOADED broadcast
	 * is accepted, and switchCacheFile loads directly while it is empty.
	 */
	String currentFileName = "";
	/**
	 * File to load once the save of the current file reports back; empty means no switch is
	 * waiting.
	 */
	String pendingFileName = "";
	boolean saving;
	boolean loading;
	/**
	 * Path of the save in flight, or empty; it both drops a repeated save of the same path and
	 * decides which saver broadcasts are accepted.
	 */
	String savingFileName;
	/**
	 * Path of the load in flight, or empty; it drops repeated loads of the same path and filters
	 * loader broadcasts the same way.
	 */
	String loadingFileName;
	
	CacheListener listener;
	/**
	 * Starts as a fresh map, is replaced by the map a LOADED broadcast carries, and is set to null
	 * in onDestroy, which is why nearly every method checks it first.
	 */
	InfoLoader cache = new AudioCacheMap();
	
	private final Handler handler = new Handler();
	
	public AudioCacheService() {
		
	}
	
	/**
	 * From API 33 the flag form is used with RECEIVER_NOT_EXPORTED, so only broadcasts sent from
	 * inside this app reach the receiver; older versions have just the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Sends the whole map to AudioCacheSaver together with the target path; a null or empty path
	 * or a null map does nothing. The cast relies on the map being an AudioCacheMap, as every map
	 * this class assigns is.
	 */
	private void saveCache(String path) {
		if(path != null && path.length() > 0 && cache != null) {
			// A second save to the same path while the first is still in flight is dropped; the
			// saver receiver clears savingFileName when any outcome arrives, which allows the next
			// save.
			if(!path.equals(savingFileName)) {
				Intent saverIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
				AudioCacheMap map = (AudioCacheMap)cache;
				saverIntent.putExtra("com.jalnevio.zainudinmz.extra.AUDIO_CACHE", map);
				saverIntent.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", path);
				saving = true;
				savingFileName = path;
				
				startService(saverIntent);
			}
		}
	}
	
	/**
	 * Asks AudioCacheLoader to read the map from path; the result replaces the map only when
	 * AudioCacheLoaderReceiver gets a LOADED broadcast whose name equals loadingFileName.
	 */
	final void loadCache(String path) {
		if(path != null && path.length() > 0 && cache != null) {
			if(!path.equals(loadingFileName)) {
				Intent loaderIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
				loaderIntent.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", path);
				loading = true;
				loadingFileName = path;
				
				startService(loaderIntent);
				
				// Clearing the pending name here keeps the saver receiver from starting the same
				// load a second time when it reports back.
				if(path.equals(pendingFileName)) {
					pendingFileName = "";
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	
	@Override
	public void onCreate() {
		DeviceState.context = getApplicationContext();
		
		// Replace a missing or shared empty map with a fresh instance
		if(cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
		cache.setListener(new ServiceCacheListener(this));
		
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.jalnevio.zainudinmz.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.jalnevio.zainudinmz.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver(this);
			
			if(downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// The in-flight state is reset only when the receiver is first registered, so any
				// save request from an earlier life of the service is forgotten.
				saving = false;
				savingFileName = "";
			}
		}
		
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			
			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so no saver broadcast can reach this
		// instance after its map is gone.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// savingFileName was just cleared, so this final save is not dropped as a duplicate even
		// if the same file was already being saved; it must run before the map is nulled, because
		// saveCache does nothing with a null map.
		saveCache(currentFileName);
		
		if(cache != null) {
			cache.setListener(null);
		}
		
		cache = null;
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each action string picks one branch below; an unknown action falls through and only
		// returns.
		final String action = intent.getAction();
		
		if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.START")) {
			
		}
		else if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.SAVE_CACHE")) {
			String path = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(path == null || path.length() == 0) {
				// A missing or empty FILENAME extra falls back to this default name, so SAVE_CACHE
				// and LOAD_CACHE without extras work on the same file.
				path = "com.jalnevio.zainudinmz_cache.dat";
			}
			
			saveCache(path);
		}
		else if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.LOAD_CACHE")) {
			String path = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(path == null || path.length() == 0) {
				path = "com.jalnevio.zainudinmz_cache.dat";
			}
			
			loadCache(path);
		}
		else if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.SET_ITEM")) {
			
		}
		else if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.jalnevio.zainudinmz.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", false);
			
			requestDownload(fromUri, overwrite, autoPlay);
		}
		else if(action.equals("com.jalnevio.zainudinmz.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			deleteItem(fromUri);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents are waiting.
		return START_NOT_STICKY;
	}
	
	public final void switchCacheFile(String path) {
		if(path != null && path.length() > 0) {
			// Example: with currentFileName "a.dat", switching to "b.dat" stores "b.dat" as
			// pending and saves "a.dat"; when the saver reports SAVED, CANCELLED or ERROR for
			// "a.dat", the receiver loads "b.dat".
			if(currentFileName == null || currentFileName.length() == 0) {
				loadCache(path);
			}
			else {
				if(!path.equals(currentFileName)) {
					// The pending file is loaded once the current cache has been saved
					pendingFileName = path;
					saveCache(currentFileName);
				}
				else {
					// Switching to the file already loaded cancels any switch that was waiting.
					pendingFileName = "";
				}
			}
		}
	}

	/**
	 * Returns true when the item is already usable or a download was started, false when the map
	 * is null, the URI is empty or storage is not writable.
	 */
	public final boolean requestDownload(String fromUri, boolean overwrite, boolean autoPlay) {
		if(cache == null) {
			return false;
		}
		
		if(fromUri == null || fromUri.length() == 0) {
			return false;
		}
		
		// A cached entry counts as usable only if its file still exists; if the file is gone, the
		// code goes on to download it again.
		if(!overwrite && cache.isCached(fromUri)) {
			String savePath = cache.getItemPath(fromUri);
			File file = new File(savePath);
			if(file.exists()) {
				cache.setItemStatus(fromUri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
				intent.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", savePath);
				intent.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", autoPlay);
				
				sendBroadcast(intent);	
				
				return true;
			}
		}
		
		if(!CachePrefs.isStorageWritable()) {
			return false;
		}
		
		// The item is marked QUEUED and given a fresh save path before the downloader starts, so
		// the DOWNLOADING broadcast finds it through hasItem.
		cache.setItemStatus(fromUri, CacheState.QUEUED);
		File directory = new File(cache.getCacheDirectory());
		directory.mkdirs();
		String savePath = cache.createItemPath(fromUri);
		cache.setItemPath(fromUri, savePath);
		
		Intent downloaderIntent = new Intent(AudioCacheService.this, FileDownloader.class);
		downloaderIntent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
		// The path is read back from the map, so the downloader writes to exactly the path the map
		// now stores.
		downloaderIntent.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", this.getItemPath(fromUri));
		downloaderIntent.putExtra("com.jalnevio.zainudinmz.extra.ACCEPT_HEADER", "audio/*");
		downloaderIntent.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", autoPlay);
		downloaderIntent.putExtra("com.jalnevio.zainudinmz.extra.OVERWRITE", overwrite);
		
		ArrayList<String> unmetHeaders = new ArrayList<String>();
		unmetHeaders.add("text/html");
		
		// text/html is listed as unacceptable, so a page returned instead of audio is not taken as
		// a download.
		downloaderIntent.putStringArrayListExtra("com.jalnevio.zainudinmz.extra.UNACCEPTABLE_MIME_TYPES", unmetHeaders);
		
		startService(downloaderIntent);
		
		return true;
	}

	/**
	 * Only an item in the DOWNLOADING state sends a cancel request to FileDownloader; every other
	 * state, QUEUED included, is left as it is here.
	 */
	public final void cancelDownload(String fromUri) {
		if(cache == null) {
			return;
		}
		
		if(fromUri == null || fromUri.length() == 0) {
			return;
		}
		
		CacheState status = cache.getItemStatus(fromUri);
		
		if(status == CacheState.QUEUED) {
			
		}
		else if(status == CacheState.DOWNLOADING) {
			Intent intentService = new Intent("com.jalnevio.zainudinmz.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			intentService.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
			startService(intentService);
		}	
	}

	/**
	 * Returns false for a null map, an empty URI, unwritable storage or an item not cached;
	 * otherwise true, even though removing an existing file happens later in AudioFileCheckTask
	 * with CacheCheckCallback.
	 */
	public final boolean deleteItem(String fromUri) {
		if(cache == null) {
			return false;
		}
		
		if(fromUri == null || fromUri.length() == 0) {
			return false;
		}
		
		if(!CachePrefs.isStorageWritable()) {
			return false;
		}
		
		if(cache.isCached(fromUri)) {
			String path = cache.getItemPath(fromUri);
			
			// A cached entry with no path has no file to remove, so it counts as done.
			if(path == null || path.length() == 0) {
				return true;
			}
			
			final File f = new File(path);
			
			if(f.exists()) {
				AudioFileCheckTask t = new AudioFileCheckTask(new CacheCheckCallback(this, fromUri, path));
				String[] params = new String[1];
				params[0] = path;
				t.execute(params);
			}
			else {
				// The file is already gone, so the entry is unflagged and marked READY at once
				// without starting a task.
				cache.setItemFlag(fromUri, false);
				cache.setItemStatus(fromUri, CacheState.READY);
			}
		}
		else {
			return false;
		}
		
		return true;
	}

	@Override
	public final CacheState getItemStatus(String fromUri) {
		// With no map every item reads as NONE, so callers need no null check after onDestroy.
		if(cache == null) {
			return CacheState.NONE;
		}
		else {
			return (cache.getItemStatus(fromUri));
		}
	}

	@Override
	public final void setItemStatus(String fromUri, CacheState status) {
		if(cache != null) {
			cache.setItemStatus(fromUri, status);
		}
	}

	@Override
	public final boolean hasItem(String fromUri) {
		if(cache != null) {
			return (cache.hasItem(fromUri));
		}
		else {
			return false;
		}
	}

	@Override
	public final boolean isCached(String fromUri) {
		if(cache != null) {
			return (cache.isCached(fromUri));
		}
		else {
			return false;
		}
	}

	@Override
	public final void setItemFlag(String fromUri, boolean cached) {
		if(cache != null) {
			cache.setItemFlag(fromUri, cached);
		}
	}

	@Override
	public final String getItemName(String fromUri) {
		if(cache != null) {
			return (cache.getItemName(fromUri));
		}
		else {
			return "";
		}
	}

	@Override
	public final String getItemPath(String fromUri) {
		if(cache != null) {
			return (cache.getItemPath(fromUri));
		}
		else {
			return "";
		}
	}

	@Override
	public final String createItemPath(String fromUri) {
		if(cache != null) {
			return (cache.createItemPath(fromUri));
		}
		else {
			return "";
		}
	}

	@Override
	public final String getCacheDirectory() {
		if(cache != null) {
			return (cache.getCacheDirectory());
		}
		else {
			return "";
		}
	}
	
	@Override
	public final void setListener(CacheListener listener) {
		// The listener is only stored in this field; the map keeps the listener that onCreate or
		// the loader receiver gave it.
		this.listener = listener;
	}

	@Override
	public final void setItemPosition(String fromUri, int position) {
		if(cache != null) {
			cache.setItemPosition(fromUri, position);
		}
	}

	@Override
	public final void setItemPositionAndStatus(String fromUri, int position,
			CacheState status) {
		if(cache != null) {
			cache.setItemPositionAndStatus(fromUri, position, status);
		}
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		if(cache != null) {
			return (cache.getItem(fromUri));
		}
		else {
			return (CacheItem.empty());
		}
	}

	@Override
	public final void setItemPath(String fromUri, String path) {
		if(cache != null) {
			cache.setItemPath(fromUri, path);
		}
	}
	
	// The names the screens and their cache tasks use for the members above.
	public final boolean contains(String fromUri) { return hasItem(fromUri); }
	public final CacheItem get(String fromUri) { return getItem(fromUri); }
	public final void setCached(String fromUri, boolean cached) { setItemFlag(fromUri, cached); }
	public final void setCaching(String fromUri, boolean cached) { setItemFlag(fromUri, cached); }
	public final void setStatus(String fromUri, CacheState status) { setItemStatus(fromUri, status); }
	public final void setState(String fromUri, CacheState status) { setItemStatus(fromUri, status); }
	public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) { return requestDownload(fromUri, overwrite, autoPlay); }
	public final boolean queue(String fromUri, boolean overwrite, boolean autoPlay) { return requestDownload(fromUri, overwrite, autoPlay); }
	// True asks for the download; false takes the track off the queue, as cancel does.
	public final boolean setQueued(String fromUri, boolean queued, boolean autoPlay) {
		if(queued) {
			// Queuing passes overwrite as true, so an item already cached is downloaded again
			// rather than answered with ALREADY_IN_CACHE.
			return requestDownload(fromUri, true, autoPlay);
		}
		cancelDownload(fromUri);
		return false;
	}
	public final void cancel(String fromUri) { cancelDownload(fromUri); }
	/**
	 * clearCache, like cancel, only stops a download in progress; it removes no file and no entry.
	 */
	public final void clearCache(String fromUri) { cancelDownload(fromUri); }
	public final boolean delete(String fromUri) { return deleteItem(fromUri); }
	public final void savePosition(String fromUri, int position) { setItemPosition(fromUri, position); }
	public final void setPosition(String fromUri, int position) { setItemPosition(fromUri, position); }
	public final String getCacheFilePath(String fromUri) { return getItemPath(fromUri); }
	public final String getCachePath(String fromUri) { return getItemPath(fromUri); }
	
	/**
	 * The state travels as its enum constant name, so receivers have to turn it back with
	 * CacheState.valueOf or compare names.
	 */
	final void broadcastStatusChange(String fromUri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.STATUS", status.name());
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILE", fromUri);
		
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
		intent.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", toPath);
		
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
		intent.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", toPath);
		
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FROM_URI", fromUri);
		intent.putExtra("com.jalnevio.zainudinmz.extra.TO_PATH", toPath);
		intent.putExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", autoPlay);
		
		sendBroadcast(intent);
	}
	
	/**
	 * All three error broadcasts share one action; this one sends an empty FILE, so listeners
	 * cannot tell which item failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILE", "");
		
		sendBroadcast(intent);
	}
	
	/**
	 * Unlike the other error forms, this one carries the message text next to the file or URI it
	 * concerns.
	 */
	final void broadcastErrorMessage(String fileName, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILE", fileName);
		
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILE", fileName);
		
		sendBroadcast(intent);
	}
	
	/**
	 * CANCELLED, LOADED and SAVED put the name under FILENAME, while status and error broadcasts
	 * use FILE.
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", fileName);
		
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", fileName);
		
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.jalnevio.zainudinmz.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", fileName);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Turns AudioCacheLoader results into service state; only a broadcast for the file in
	 * loadingFileName is accepted, so a stale result from an earlier load is ignored.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.loadingFileName)) {
					return;
				}
				
				service.currentFileName = fileName;
				
				// On LOADED the loaded map replaces the current one outright, and the in-flight
				// fields are cleared only after broadcastLoaded has been sent.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.jalnevio.zainudinmz.extra.AUDIO_CACHE");
				
				if(fileName.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				
				// The new map needs its own listener, because the listener set in onCreate stays
				// on the map just replaced.
				service.cache.setListener(new LoaderCacheListener(this));
				
				service.broadcastLoaded(fileName);
				
				service.loading = false;
				service.loadingFileName = "";
			}
			else if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.loadingFileName)) {
					return;
				}
				
				service.broadcastCancelled(fileName);
				
				service.loading = false;
				service.loadingFileName = "";
			}
			else if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.loadingFileName)) {
					return;
				}
				
				service.broadcastError();
				
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
	
	/**
	 * Turns AudioCacheSaver results into service state; SAVED, CANCELLED and ERROR all clear the
	 * in-flight save and then start any pending load.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		
		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.savingFileName)) {
					return;
				}
				
				service.broadcastSaved(fileName);
				
				service.saving = false;
				service.savingFileName = "";
				
				// Because this also runs after a cancelled or failed save, a file switch goes
				// ahead even when the old cache was not written.
				if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			else if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.savingFileName)) {
					return;
				}
				
				service.broadcastCancelled(fileName);
				
				service.saving = false;
				service.savingFileName = "";
				
				if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			else if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
				
				if(fileName == null || !fileName.equals(service.savingFileName)) {
					return;
				}
				
				service.broadcastError();
				
				service.saving = false;
				service.savingFileName = "";
				
				if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
	
	/**
	 * Maps FileDownloader broadcasts onto item states: DOWNLOADING, then DOWNLOADED with the
	 * cached flag set, or CANCELLED, or ERROR; broadcasts for URIs the map does not hold are
	 * ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		
		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
				
				// The hasItem check drops broadcasts for items removed from the map or for a map
				// loaded after the download began.
				if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
					return;
				}
				
				String toPath = intent.getStringExtra("com.jalnevio.zainudinmz.extra.TO_PATH");
				
				service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
				
				service.broadcastDownloading(fromUri, toPath);
			}
			
			// This is a separate if, but an intent has one action, so at most one of the branches
			// runs.
			if("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
				
				if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
					return;
				}
				
				String toPath = intent.getStringExtra("com.jalnevio.zainudinmz.extra.TO_PATH");
			
				// Only a finished download sets the cached flag; the other outcomes change the
				// state alone.
				service.cache.setItemFlag(fromUri, true);
				service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
				
				final boolean autoPlay = intent.getBooleanExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", false);
				
				service.broadcastDownloaded(fromUri, toPath, autoPlay);
			}
			else if("com.jalnevio.zainudinmz.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
				
				if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
					return;
				}
				
				service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
			}
			else if("com.jalnevio.zainudinmz.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
				
				if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
					return;
				}
				
				service.cache.setItemStatus(fromUri, CacheState.ERROR);
				String errorMessage = intent.getStringExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE");
				
				// An error without message text is reported with an empty FILE; with text, the URI
				// and the message go out together.
				if(errorMessage == null || errorMessage.length() == 0) {
					service.broadcastError();
				}
				else {
					service.broadcastErrorMessage(fromUri, errorMessage);
				}
			}
		}
	}
}
