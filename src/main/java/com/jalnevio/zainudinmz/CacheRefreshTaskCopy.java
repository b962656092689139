/*
 * Background task that walks audio.playlist and lines up each cache entry with connectivity and
 * the playback service, returning true if any flag or status was rewritten. doInBackground clears
 * flags, asks for downloads of queued items and sets PLAYING, STREAMING, PAUSED or STOPPED.
 * onPostExecute then redraws the list on the UI thread. The audio field has no constructor
 * parameter and must be set before the task starts.
 */
package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskCopy extends AsyncTask
{
    /**
     * Left null by the constructor; the caller sets it before execute, as doInBackground reads it
     * first thing.
     */
    Audio102870 audio;
  CacheRefreshTaskCopy()
  {
  }

  @Override
  protected final Object doInBackground(Object params[])
  {
    boolean changed = false;
    // A missing playlist or unbound cache service ends the pass at once with false, so no redraw
    // happens.
    if (audio.playlist == null || audio.cacheService == null)
    {
      return new Boolean(changed);
    }
    // Connectivity and download permission are sampled once and reused for every item in the loop.
    boolean connected = NetworkUtils.isConnected();
    boolean downloadAllowed = NetworkUtils.isDownloadAllowed();
    // Without a playback service only the flag pass runs; statuses and downloads are untouched.
    if (audio.audioService == null)
    {
      int count = audio.playlist.size();
      int i = 0;
      while (i < count && !isCancelled())
      {
        AudioItem item = audio.playlist.get(i);
        if (item != null)
        {
          String url = item.getUrl();
          if (audio.cacheService.hasItem(url))
          {
            CacheItem cacheItem = audio.cacheService.getItem(url);
            // The flag is dropped when offline, or when online and the URL is not protected;
            // online with a protected URL keeps it.
            if (cacheItem.isFlagged() && (!connected || !Audio102870.isProtectedItem(audio, url)))
            {
              audio.cacheService.setItemFlag(url, false);
              changed = true;
            }
          }
        }
        i++;
      }
    } else
    {
      // If the service holds another playlist, AudioItem.empty() is used as currentItem, and the
      // later checks also need isCurrentPlaylist to be true.
      boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
      AudioItem currentItem;
      int count;
      int i;
      if (isCurrentPlaylist)
      {
        currentItem = audio.audioService.getCurrentItem();
      } else
      {
        currentItem = AudioItem.empty();
      }
      count = audio.playlist.size();
      i = 0;
      changed = false;
      while (i < count && !isCancelled()) 
      {
        AudioItem item = audio.playlist.get(i);
        if (item != null)
        {
          String url = item.getUrl();
          boolean isCurrentItem = item.isSameItem(currentItem);
          if (audio.cacheService.hasItem(url))
          {
            CacheItem cacheItem = audio.cacheService.getItem(url);
            if (cacheItem.isFlagged() && (!connected || !Audio102870.isProtectedItem(audio, url)))
            {
              audio.cacheService.setItemFlag(url, false);
              changed = true;
            }
            CacheState downloadStatus = cacheItem.getStatus();
            // Download requests go out only for QUEUED, cacheable, not-yet-downloaded items while
            // downloads are allowed, and they do not mark the pass as changed.
            if (downloadAllowed && downloadStatus == CacheState.QUEUED)
            {
              if (item.isCacheable() && !item.getCacheEntry().isDownloaded())
              {
                audio.cacheService.requestDownload(item.getUrl(), false, false);
              }
            } else
            if (downloadStatus == CacheState.PLAYING || downloadStatus == CacheState.STREAMING)
            {
              // PLAYING or STREAMING left on any item but the service's current one is turned back
              // to STOPPED.
              if (!isCurrentPlaylist || !isCurrentItem)
              {
                audio.cacheService.setItemStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
          }
          // The current item's status follows the service, playing, streaming or paused, and is
          // written even with no prior cache entry; a service in none of those states changes
          // nothing.
          if (isCurrentPlaylist && isCurrentItem)
          {
            if (audio.audioService.isPlaying())
            {
              if (audio.audioService.isStreaming())
              {
                audio.cacheService.setItemStatus(url, CacheState.STREAMING);
                changed = true;
              } else
              {
                audio.cacheService.setItemStatus(url, CacheState.PLAYING);
                changed = true;
              }
            } else
            if (audio.audioService.isPaused())
            {
              audio.cacheService.setItemStatus(url, CacheState.PAUSED);
              changed = true;
            }
          }
        }
        i++;
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object changed)
  {
    Boolean result = (Boolean)changed;
    // Cancellation or an unchanged result skips the adapter refresh.
    if (!isCancelled() && result.booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
