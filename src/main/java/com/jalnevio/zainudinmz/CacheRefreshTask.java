/*
 * Reconciles the cache service's per-item entries with the playlist on a background thread and
 * returns whether any entry changed. On the UI thread it then refreshes the list adapter only when
 * something changed. Both audio.playlist and audio.cacheService must be set, or the result is
 * simply false.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	Audio102739 audio;
	
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		if (audio.playlist != null && audio.cacheService != null) {
			// Storage and network state are read once, so the whole pass works from one snapshot.
			boolean storageReady = DeviceState.isStorageReady();
			boolean networkReady = DeviceState.isNetworkReady();
			if (audio.audioService != null) {
				// Per-item play status is only trusted when the service plays this same playlist;
				// otherwise AudioItem.empty() is compared against, and the current-item branch
				// below also requires samePlaylist.
				boolean samePlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
				AudioItem currentItem;
				if (samePlaylist) {
					currentItem = audio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int count = audio.playlist.size();
				changed = false;
				// Cancellation is checked before each item, so a cancelled pass stops early and
				// still returns the changes made so far.
				for (int j = 0; j < count && !isCancelled(); j++) {
					AudioItem item = audio.playlist.getItem(j);
					if (item != null) {
						String path = item.getPath();
						boolean isCurrent = item.isSame(currentItem);
						if (audio.cacheService.hasItem(path)) {
							CacheItem cacheItem = audio.cacheService.getItem(path);
							// The cached flag is cleared when storage is not ready or the local
							// file is gone.
							if (cacheItem.isCached() && !(storageReady && audio.hasLocalFile(path))) {
								audio.cacheService.setItemFlag(path, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued items are requested again only when the network is up and the
							// item is remote with an incomplete download.
							if (networkReady && state == CacheState.QUEUED) {
								if (item.isRemote() && !item.getDownloadInfo().isComplete()) {
									audio.cacheService.requestDownload(item.getPath(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
								audio.cacheService.setItemStatus(path, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's status follows the live service: streaming wins over
						// plain playing, and a service that is neither playing nor paused leaves
						// the status alone.
						if (samePlaylist && isCurrent) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setItemStatus(path, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setItemStatus(path, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setItemStatus(path, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a bound audio service, only the cached flags are checked.
				int count = audio.playlist.size();
				changed = false;
				for (int l = 0; l < count && !isCancelled(); l++) {
					AudioItem item = audio.playlist.getItem(l);
					if (item != null) {
						String path = item.getPath();
						if (audio.cacheService.hasItem(path)) {
							CacheItem cacheItem = audio.cacheService.getItem(path);
							if (cacheItem.isCached() && !(storageReady && audio.hasLocalFile(path))) {
								audio.cacheService.setItemFlag(path, false);
								changed = true;
							}
						}
					}
				}

			}
		} else if (audio.playlist != null) {
            changed = false;
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// The adapter is refreshed only when a change was made and the task was not cancelled.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
