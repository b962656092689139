/*
 * Background pass that reconciles each playlist item's cache entry with the playback service and
 * reports whether anything changed. With a service, it clears flags on completed entries, requests
 * downloads for queued items, stops stale PLAYING or STREAMING entries and writes the current
 * track's live state. Without one, only the completed-entry check runs, and onPostExecute redraws
 * the list when something changed.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {

    /**
     * Must be assigned before execute; both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio102742 activity;

    @Override
    protected Object doInBackground(Object[] parameters) {
        // Set by any flag or status write; it decides whether onPostExecute redraws the list.
        boolean shouldUpdate = false;

        // Without a playlist or cache service the task touches nothing and returns false.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean wifiOnly = CachePrefs.isWifiOnly();
            boolean autoDownload = CachePrefs.isQueueEnabled();

            if (activity.service != null) {
                // The current item only counts when the service plays from this playlist;
                // otherwise AudioItem.empty() is used, and every later use of isCurrentItem is
                // also gated on isPlayingFromPlaylist.
                boolean isPlayingFromPlaylist = activity.playlist.isPlayingFrom(activity.service.getPlaylist());
                AudioItem currentItem = isPlayingFromPlaylist ? activity.service.getCurrentItem() : AudioItem.empty();

                int playlistSize = activity.playlist.size();

                int i = 0;
                while (i < playlistSize) {
                    // Cancellation is checked once per item, so the entry in progress finishes
                    // before the loop stops.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItemAt(i);
                    // Null slots are skipped, but the index still advances so the loop ends.
                    if (item == null) {
                        i++;
                        continue;
                    }

                    String cacheFile = item.getFileName();
                    boolean isCurrentItem = item.isSameTrack(currentItem);

                    if (activity.cacheService.hasItem(cacheFile)) {
                        CacheItem cacheItem = activity.cacheService.getItem(cacheFile);
                        boolean isComplete = cacheItem.isCompleted();

                        boolean shouldRemove = false;
                        // A completed entry keeps its flag only when wifi-only mode is on and the
                        // cache file is present; for example, complete with wifi-only off always
                        // clears it.
                        if (isComplete) {
                            boolean isActive = false;
                            if (wifiOnly) {
                                isActive = Audio102742.isCacheFilePresent(activity, cacheFile);
                            }
                            if (!isActive) {
                                shouldRemove = true;
                            }
                        }

                        if (shouldRemove) {
                            activity.cacheService.setItemFlag(cacheFile, false);
                            shouldUpdate = true;
                        }

                        CacheState status = cacheItem.getStatus();

                        // With auto-queue on, a QUEUED entry asks for a download only when it is
                        // preloadable and its cache options are not cacheable, and it skips the
                        // stop check below.
                        if (autoDownload && status == CacheState.QUEUED) {
                            if (item.isPreloadable()) {
                                if (!item.getCacheOptions().isCacheable()) {
                                    activity.cacheService.requestDownload(item.getFileName(), false, false);
                                }
                            }
                        } else {
                            boolean isPlaying = status == CacheState.PLAYING;
                            boolean isStreaming = status == CacheState.STREAMING;

                            // Entries marked playing or streaming are reset to STOPPED unless they
                            // are the track the service is playing from this playlist.
                            if (isPlaying || isStreaming) {
                                boolean shouldStop = true;
                                if (isPlayingFromPlaylist && isCurrentItem) {
                                    shouldStop = false;
                                }

                                if (shouldStop) {
                                    activity.cacheService.setItemStatus(cacheFile, CacheState.STOPPED);
                                    shouldUpdate = true;
                                }
                            }
                        }
                    }

                    // This runs even when the cache has no entry for the file: playing maps to
                    // STREAMING or PLAYING, paused to PAUSED, and any other state writes nothing.
                    if (isPlayingFromPlaylist && isCurrentItem) {
                        if (activity.service.isPlaying()) {
                            if (activity.service.isStreaming()) {
                                activity.cacheService.setItemStatus(cacheFile, CacheState.STREAMING);
                                shouldUpdate = true;
                            } else {
                                activity.cacheService.setItemStatus(cacheFile, CacheState.PLAYING);
                                shouldUpdate = true;
                            }
                        } else {
                            if (activity.service.isPaused()) {
                                activity.cacheService.setItemStatus(cacheFile, CacheState.PAUSED);
                                shouldUpdate = true;
                            }
                        }
                    }

                    i++;
                }
            } else {
                // Without a playback service only completed entries are checked
                int playlistSize = activity.playlist.size();

                // Same completed-entry rule as above, with cancellation folded into the loop
                // condition.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItemAt(i);
                    if (item != null) {
                        String cacheFile = item.getFileName();
                        if (activity.cacheService.hasItem(cacheFile)
                                && activity.cacheService.getItem(cacheFile).isCompleted()
                                && !(wifiOnly && Audio102742.isCacheFilePresent(activity, cacheFile))) {
                            activity.cacheService.setItemFlag(cacheFile, false);
                            shouldUpdate = true;
                        }
                    }
                }
            }
        }

        return new Boolean(shouldUpdate);
    }

    @Override
    protected void onCancelled() {
        // No action needed on cancellation
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updateUI = (Boolean) result;

        // The adapter is notified only when the pass wrote a flag or status, so unchanged entries
        // cause no redraw.
        if (!isCancelled() && updateUI) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
