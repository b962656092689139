package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains the owner's pending queue, serving cached drawables first and otherwise loading from the
 * TypedArray.
 */
final class DrawableLoaderThread implements Runnable {

	final DrawableLoader owner;
	
	DrawableLoaderThread(DrawableLoader owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		synchronized (this) {
			while (owner.pending.size() > 0) {
				Context context = null;
				TypedArray typedarray = null;
				LoadRequest loadrequest = (LoadRequest)owner.pending.remove(0);
				if (loadrequest == null) {
					continue;
				}
				// containsDrawable can be true while getDrawable returns null if the Context is
				// gone, so it falls through to a fresh load.
				if (owner.cache.containsDrawable(loadrequest.resourceId)) {
					Drawable drawable = owner.cache.getDrawable(loadrequest.resourceId);
					if (drawable != null) {
						owner.handler.post(new DeliverCachedDrawableTask(this, loadrequest));
						continue;
					}
				}
				if (owner.contextRef != null) {
					context = (Context)owner.contextRef.get();
				}
				if (owner.arrayRef != null) {
					typedarray = (TypedArray)owner.arrayRef.get();
				}
				// The TypedArray is weakly held and may have been collected; reload it once before
				// giving up on this request.
				if (typedarray == null && context != null) {
					owner.loadTypedArray(context.getResources());
					if (owner.arrayRef != null) {
						typedarray = (TypedArray)owner.arrayRef.get();
					}
				}
				// Requests with an id that is negative, at or above 0xffffff, or past the array
				// length are dropped without a callback.
				if (context == null || typedarray == null || loadrequest == null || loadrequest.resourceId < 0 || loadrequest.resourceId >= 0xffffff || loadrequest.resourceId >= typedarray.length()) {
					continue;
				}
				try {
					Drawable drawable1 = typedarray.getDrawable(loadrequest.resourceId);
					if (drawable1 != null) {
						owner.cache.putDrawable(loadrequest.resourceId, drawable1);
						// Delivery is posted through the owner's handler, so callbacks run on that
						// handler's thread rather than this one.
						owner.handler.post(new DeliverDrawableTask(this, loadrequest, drawable1));
					}
					continue;
				} catch (Resources.NotFoundException notfoundexception) {
					continue;
				}
			}
		}
	}
}
