/*
 * Drains the owner's pending queue in FIFO order under a lock on this runnable. Each request is
 * served from the cache when possible; otherwise it is loaded from the typed array, cached, and
 * delivered through a task posted to the owner's handler.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderThread implements Runnable {

	final DrawableLoader owner;
	
	DrawableLoaderThread(DrawableLoader owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		synchronized (this) {
			// The loop runs until the queue is empty, so requests added during the pass are
			// handled too.
			while (owner.pending.size() > 0) {
				Context context = null;
				TypedArray typedArray = null;
				LoadRequest request = owner.pending.remove(0);
				if (request == null) {
					continue;
				}
				// On a cache hit whose getDrawable returns null, the request falls through and is
				// loaded from the array again.
				if (owner.cache.containsDrawable(request.index)) {
					Drawable drawable = owner.cache.getDrawable(request.index);
					if (drawable != null) {
						owner.handler.post(new DeliverCachedDrawableTask(this, request));
						continue;
					}
				}
				if (owner.contextRef != null) {
					context = owner.contextRef.get();
				}
				if (owner.arrayRef != null) {
					typedArray = owner.arrayRef.get();
				}
				// When the array reference yields nothing, loadTypedArray rebuilds it from the
				// context's resources and the reference is read again.
				if (typedArray == null && context != null) {
					owner.loadTypedArray(context.getResources());
					if (owner.arrayRef != null) {
						typedArray = owner.arrayRef.get();
					}
				}
				// Requests with an index that is negative, at or above 0xffffff, or past the array
				// length are dropped without a callback.
				if (context == null || typedArray == null || request == null || request.index < 0 || request.index >= 0xffffff || request.index >= typedArray.length()) {
					continue;
				}
				try {
					// The drawable is cached before it is posted, so later requests for the same
					// index hit the cache; a null drawable or a NotFoundException drops the
					// request without a callback.
					Drawable drawable = typedArray.getDrawable(request.index);
					if (drawable != null) {
						owner.cache.putDrawable(request.index, drawable);
						owner.handler.post(new DeliverDrawableTask(this, request, drawable));
					}
					continue;
				} catch (Resources.NotFoundException e) {
					continue;
				}
			}
		}
	}
}
