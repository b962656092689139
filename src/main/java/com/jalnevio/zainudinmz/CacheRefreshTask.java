package com.jalnevio.zainudinmz;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache flags and states in line with storage, network and playback, returning whether
 * anything changed.
 */
final class CacheRefreshTask extends AsyncTask {

	Audio102739 audio;
	
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag;
		if (audio.playlist != null && audio.cacheService != null) {
			boolean flag1 = DeviceState.isStorageReady();
			boolean flag2 = DeviceState.isNetworkReady();
			if (audio.audioService != null) {
				// The current item is matched only if both sides share the same playlist;
				// otherwise an empty item matches nothing.
				boolean flag3 = audio.playlist.isSameAs(audio.audioService.getPlaylist());
				AudioItem audioitem;
				if (flag3) {
					audioitem = audio.audioService.getCurrentItem();
				} else {
					audioitem = AudioItem.empty();
				}
				int i = audio.playlist.size();
				flag = false;
				for (int j = 0; j < i && !isCancelled(); j++) {
					AudioItem audioitem1 = audio.playlist.getItem(j);
					if (audioitem1 != null) {
						String s = audioitem1.getPath();
						boolean flag4 = audioitem1.isSame(audioitem);
						if (audio.cacheService.hasItem(s)) {
							CacheItem cacheitem = audio.cacheService.getItem(s);
							// A cached entry loses its flag unless storage is ready and the local
							// file still exists.
							if (cacheitem.isCached() && !(flag1 && audio.hasLocalFile(s))) {
								audio.cacheService.setItemFlag(s, false);
								flag = true;
							}
							CacheState cachestate = cacheitem.getState();
							if (flag2 && cachestate == CacheState.QUEUED) {
								if (audioitem1.isRemote() && !audioitem1.getDownloadInfo().isComplete()) {
									audio.cacheService.requestDownload(audioitem1.getPath(), false, false);
								}
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
								audio.cacheService.setItemStatus(s, CacheState.STOPPED);
								flag = true;
							}
						}
						if (flag3 && flag4) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setItemStatus(s, CacheState.STREAMING);
									flag = true;
								} else {
									audio.cacheService.setItemStatus(s, CacheState.PLAYING);
									flag = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setItemStatus(s, CacheState.PAUSED);
								flag = true;
							}
						}
					}
				}
			} else {
				int k = audio.playlist.size();
				flag = false;
				for (int l = 0; l < k && !isCancelled(); l++) {
					AudioItem audioitem2 = audio.playlist.getItem(l);
					if (audioitem2 != null) {
						String s1 = audioitem2.getPath();
						if (audio.cacheService.hasItem(s1)) {
							CacheItem cacheitem1 = audio.cacheService.getItem(s1);
							if (cacheitem1.isCached() && !(flag1 && audio.hasLocalFile(s1))) {
								audio.cacheService.setItemFlag(s1, false);
								flag = true;
							}
						}
					}
				}

			}
		} else if (audio.playlist != null) {
            AudioCacheService audiocacheservice = audio.cacheService;
            flag = false;
		} else {
			flag = false;
		}
		// True tells onPostExecute to refresh the list adapter.
		return new Boolean(flag);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		if (!isCancelled() && boolean1.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
