/*
 * Reconciles the player's cache entries with its playlist off the UI thread and returns whether
 * any entry changed, so the list is redrawn only then. When a service is bound, it adjusts each
 * item's stored flag, queued download and playing status. The item the service is playing gets a
 * status that mirrors the service's state.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache entries of the playlist items in the background.
 * Without a bound audio service only stored entries are checked.
 */
final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Must be assigned before execution; both doInBackground and onPostExecute dereference it
	 * without a null check.
	 */
	Audio102871 player;

	@Override
	protected Object doInBackground(final Object[] objects) {
		boolean changed = false;
		// Without both a playlist and a cache service nothing is touched and the result is false.
		if (!(player.playlist == null || player.cacheService == null)) {
			// Network state is read once per run, so changes during the loop are not seen.
			final boolean canDelete = NetworkUtils.isConnected();
			final boolean canDownload = NetworkUtils.isDownloadAllowed();
			if (player.audioService != null) {
				final boolean playingAudioItem = player.playlist.isSame(player.audioService.getPlaylist());
				// When the service plays a different list, an empty item stands in, so no item
				// here matches as current.
				final AudioItem currentItem = playingAudioItem ? player.audioService.getCurrentItem() : AudioItem.empty();
				final int size = player.playlist.size();
				for (int k = 0; k < size; k++) {
					// Cancellation is checked before each item; the partial result is still
					// returned.
					if (isCancelled() != false) break;
					final AudioItem item = player.playlist.get(k);
					if (item != null) {
						final String key = item.getId();
						final boolean current = item.sameAs(currentItem);
						if (player.cacheService.contains(key)) {
							final CacheItem cacheEntry = player.cacheService.get(key);
							if (cacheEntry.isStored()) {
								// A stored entry is un-cached unless the device is connected and
								// the key should be kept, so offline every stored entry is
								// cleared.
								if (!(canDelete && player.shouldKeepCached(key))) {
									player.cacheService.setCached(key, false);
									changed = true;
								}
							}
							final CacheState downloadStatus = cacheEntry.getStatus();
							// A queued entry is downloaded only when downloads are allowed, the
							// item is downloadable and it is not already downloaded.
							if (canDownload && downloadStatus == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getDownloadInfo().isDownloaded()) {
									player.cacheService.download(item.getId(), false, false);
								}
							}
							else if ((downloadStatus == CacheState.PLAYING || downloadStatus == CacheState.STREAMING)
									&& !(playingAudioItem && current)) {
								// A playing or streaming status left on any item other than the
								// one now playing is reset to stopped.
								player.cacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// Only the current item of the playing list gets past here, even if it has
						// no cache entry.
						if (!(playingAudioItem && current)) {
							continue;
						}
						// Streaming or local playback picks the status; a service that is neither
						// playing nor paused leaves it alone and does not count as a change.
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.cacheService.setStatus(key, CacheState.STREAMING);
							} else {
								player.cacheService.setStatus(key, CacheState.PLAYING);
							}
						} else if (player.audioService.isPaused()) {
							player.cacheService.setStatus(key, CacheState.PAUSED);
						} else {
							continue;
						}
						changed = true;
					}
				}
			} else {
				// Without an audio service only the stored flag is reconciled, using the same keep
				// rule.
				final int size = player.playlist.size();
				for (int j = 0; j < size; j++) {
					if (isCancelled() != false) break;
					final AudioItem item = player.playlist.get(j);
					if (item == null) continue;
					final String key = item.getId();
					if (!player.cacheService.contains(key) || !player.cacheService.get(key).isStored()) continue;
					if (canDelete) {
						if (player.shouldKeepCached(key)) {
							continue;
						}
					}
					player.cacheService.setCached(key, false);
					changed = true;
				}
			}
		}
		// Boxed so the Object result type can carry it to onPostExecute.
		return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {}

	@Override
	protected void onPostExecute(final Object result) {
		final Boolean changed = (Boolean) result;
		// The list is refreshed only if the task was not cancelled and something changed.
		if (isCancelled() == false && changed.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
