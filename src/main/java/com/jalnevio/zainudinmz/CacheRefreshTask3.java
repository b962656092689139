/*
 * Walks the player's playlist on a background thread and brings each cached entry's caching flag
 * and state in line with the network and the audio service. It then refreshes the list view on the
 * UI thread if anything changed. doInBackground reads the player's playlist, audioCacheService and
 * audioService, and returns a Boolean that onPostExecute uses to decide whether to call
 * notifyDataSetChanged. The player field must be assigned before execute, because it is read
 * without a null check. The loops check isCancelled before each item, so a cancel stops the walk
 * between items.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

    /**
     * Owning screen; set by the caller after construction, since the constructor leaves it null.
     */
    Audio102874 player;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // Becomes true on each setCaching or setState call below, but not on the setQueued call;
        // it decides whether onPostExecute refreshes the adapter.
        boolean result = false;
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        // Without both a playlist and a cache service, nothing is checked and the task returns
        // false.
        if (player.playlist != null && player.audioCacheService != null) {
            wifiAvailable = NetworkUtils.isWifiAvailable();
            mobileAvailable = NetworkUtils.isMobileAvailable();

            boolean isCurrentPlaylist = false;
            AudioItem currentItem = null;
            if (player.audioService != null) {
                isCurrentPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                // When the service holds a different playlist, currentItem is AudioItem.empty().
                // In that case isCurrentItem is only ever used together with isCurrentPlaylist,
                // which is false.
                currentItem = isCurrentPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

                int playlistSize = player.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String url = item.getUrl();
                    boolean isCurrentItem = item.isSameItem(currentItem);

                    // Handle cached item state
                    if (player.audioCacheService.contains(url)) {
                        CacheItem cacheItem = player.audioCacheService.getItem(url);

                        // Stop caching unless WiFi is available and the item is kept cached
                        if (cacheItem.isCaching() && !(wifiAvailable && Audio102874.isKeepCached(player, url))) {
                            player.audioCacheService.setCaching(url, false);
                            result = true;
                        }

                        // Handle queued items
                        CacheState cacheState = cacheItem.getState();
                        // On mobile data, a queued remote item whose cache options disallow mobile
                        // is taken out of the queue. Because this is an else-if chain, the
                        // PLAYING/STREAMING check is skipped whenever this first condition holds.
                        if (mobileAvailable && cacheState == CacheState.QUEUED) {
                            if (item.isRemote() && !item.getCacheOptions().isMobileAllowed()) {
                                player.audioCacheService.setQueued(item.getUrl(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // A cached item marked PLAYING or STREAMING becomes STOPPED unless it
                            // is the service's current item in the same playlist.
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                player.audioCacheService.setState(url, CacheState.STOPPED);
                                result = true;
                            }
                        }
                    }

                    // Update currently playing/streaming item state
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (player.audioService.isPlaying()) {
                            if (player.audioService.isStreaming()) {
                                player.audioCacheService.setState(url, CacheState.STREAMING);
                            } else {
                                player.audioCacheService.setState(url, CacheState.PLAYING);
                            }
                            result = true;
                        } else if (player.audioService.isPaused()) {
                            player.audioCacheService.setState(url, CacheState.PAUSED);
                            result = true;
                        }
                    }
                }
            } else {
                // No audio service, just check cached items
                int playlistSize = player.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String url = item.getUrl();
                    if (player.audioCacheService.contains(url)) {
                        CacheItem cacheItem = player.audioCacheService.getItem(url);
                        if (cacheItem.isCaching() && !(wifiAvailable && Audio102874.isKeepCached(player, url))) {
                            player.audioCacheService.setCaching(url, false);
                            result = true;
                        }
                    }
                }
            }
        }

        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object value) {
        Boolean changed = (Boolean) value;

        // The isCancelled check stops the refresh if a cancel arrives after the background work
        // has finished.
        if (!isCancelled() && changed.booleanValue()) {
            // The player's list adapter must extend BaseAdapter, or this cast throws.
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
