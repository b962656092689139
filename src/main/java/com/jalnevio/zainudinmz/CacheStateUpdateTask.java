/*
 * Background task that brings the cache service's records for each playlist item in line with the
 * Audio102872 screen and the audio service. doInBackground walks the playlist, clears stale cached
 * marks, re-queues queued items and writes playing, streaming, paused or stopped states. It
 * returns whether anything changed. onPostExecute then refreshes the list adapter on the UI
 * thread.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a null
     * check.
     */
    Audio102872 owner;

    @Override
    protected Object doInBackground(Object[] objects) {
        boolean changed = false;
        if (owner.playlist != null && owner.cacheService != null) {
            // Both preferences are read once per run, so a change made mid-run only takes effect
            // on the next run.
            boolean autoClear = CachePrefs.isAutoClear();
            boolean queueAuto = CachePrefs.isAutoQueue();
            if (owner.audioService != null) {
                // isPlaylistPlaying is true when the service is playing this screen's playlist.
                // Otherwise AudioItem.empty() is used as the current item for matching.
                boolean isPlaylistPlaying = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                AudioItem playlistCurrent = isPlaylistPlaying ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = owner.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items rather than mid-item.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item == null) continue;
                    String cacheKey = item.getKey();
                    boolean isActiveItem = item.matchesItem(playlistCurrent);
                    if (owner.cacheService.contains(cacheKey)) {
                        CacheItem cacheItem = owner.cacheService.getItem(cacheKey);
                        // Cached entries lose their cached mark unless auto-clear is on and the
                        // cache file is present.
                        if (cacheItem.isCached() && !(autoClear && Audio102872.isCacheFilePresent(owner, cacheKey))) {
                            owner.cacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries are re-queued only when auto-queue is on, and only for
                        // cacheable items whose source is not local.
                        if (queueAuto && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                owner.cacheService.queue(item.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistPlaying || !isActiveItem)) {
                            owner.cacheService.setState(cacheKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The active item's state is written from the live service even when contains
                    // returned false. A service that is neither playing nor paused leaves the
                    // state untouched.
                    if (isPlaylistPlaying && isActiveItem) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.cacheService.setState(cacheKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.cacheService.setState(cacheKey, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.cacheService.setState(cacheKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service, only cached marks are checked; playback states stay as
                // they are.
                int size = owner.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item == null) continue;
                    String cacheKey = item.getKey();
                    if (owner.cacheService.contains(cacheKey) && owner.cacheService.getItem(cacheKey).isCached()
                            && !(autoClear && Audio102872.isCacheFilePresent(owner, cacheKey))) {
                        owner.cacheService.setCached(cacheKey, false);
                        changed = true;
                    }
                }
            }
        }
        // The result is autoboxed to Boolean and unboxed in onPostExecute.
        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is redrawn only when the task was not cancelled and something changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
