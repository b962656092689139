/*
 * Posted by the loader when the index is already cached. It reads the cache again at run time, so
 * an entry evicted in the meantime gets no callback.
 */
package com.jalnevio.zainudinmz;

import android.graphics.drawable.Drawable;

final class DeliverCachedDrawableTask implements Runnable {
		
	final DrawableLoaderThread loader;
	final LoadRequest request;
	
	DeliverCachedDrawableTask(DrawableLoaderThread loader, LoadRequest request)
	{
		this.loader = loader;
		this.request = request;
	}

	public final void run()
	{
		if (request.callback != null) {
			Drawable drawable = loader.owner.cache.getDrawable(request.index);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
