/*
 * Background task for the Audio102873 screen. It walks that screen's playlist and reconciles each
 * item's cache-service record with the playback state of the audio service. doInBackground returns
 * whether any record changed. onPostExecute uses that result to decide whether to notify the list
 * adapter. The owner field is read without a null check, so it must be set before execute.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask {
    /**
     * Assigned by the caller before execute.
     */
    Audio102873 owner;

    @Override
    protected Object doInBackground(Object[] objects) {
        boolean changed = false;
        if (owner.playlist != null && owner.cacheService != null) {
            // Preferences are read once at the start, not per item.
            boolean autoClear = CachePrefs.isAutoClear();
            boolean queueAuto = CachePrefs.isAutoQueue();
            if (owner.audioService != null) {
                boolean isPlaylistPlaying = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                // When the service plays some other playlist, AudioItem.empty() is used as the
                // current item for matching.
                AudioItem playlistCurrent = isPlaylistPlaying ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = owner.playlist.size();
                // The loop stops early if the task is cancelled.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item == null) continue;
                    String cacheKey = item.getKey();
                    boolean isActiveItem = item.matchesItem(playlistCurrent);
                    if (owner.cacheService.contains(cacheKey)) {
                        com.jalnevio.zainudinmz.CacheItem cacheItem = owner.cacheService.getItem(cacheKey);
                        // A cached mark survives only when auto-clear is on and isCacheFilePresent
                        // finds the file. With auto-clear off, every cached mark in the playlist
                        // is cleared.
                        if (cacheItem.isCached() && !(autoClear && Audio102873.isCacheFilePresent(owner, cacheKey))) {
                            owner.cacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                        com.jalnevio.zainudinmz.CacheState state = cacheItem.getState();
                        // With auto-queue on, a QUEUED entry is re-queued for cacheable, non-local
                        // items. With auto-queue off, QUEUED falls through to the next test and is
                        // left unchanged.
                        if (queueAuto && state == com.jalnevio.zainudinmz.CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                owner.cacheService.queue(item.getKey(), false, false);
                            }
                        } else if ((state == com.jalnevio.zainudinmz.CacheState.PLAYING || state == com.jalnevio.zainudinmz.CacheState.STREAMING) && (!isPlaylistPlaying || !isActiveItem)) {
                            owner.cacheService.setState(cacheKey, com.jalnevio.zainudinmz.CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item gets STREAMING or PLAYING while the service plays, and
                    // PAUSED when it is paused. Any other service state writes nothing.
                    if (isPlaylistPlaying && isActiveItem) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.cacheService.setState(cacheKey, com.jalnevio.zainudinmz.CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.cacheService.setState(cacheKey, com.jalnevio.zainudinmz.CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.cacheService.setState(cacheKey, com.jalnevio.zainudinmz.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service, only the cached-mark rule applies.
                int size = owner.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = owner.playlist.getItem(i);
                    if (item == null) continue;
                    String cacheKey = item.getKey();
                    if (owner.cacheService.contains(cacheKey) && owner.cacheService.getItem(cacheKey).isCached()
                            && !(autoClear && Audio102873.isCacheFilePresent(owner, cacheKey))) {
                        owner.cacheService.setCached(cacheKey, false);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged result skips notifyDataSetChanged.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
