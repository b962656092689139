/*
 * Posted with a freshly loaded drawable, it hands that drawable to the request's callback on the
 * handler's thread; a null callback skips delivery.
 */
package com.jalnevio.zainudinmz;

import android.graphics.drawable.Drawable;

final class DeliverDrawableTask implements Runnable {

	final DrawableLoaderThread loader;
	final LoadRequest request;
	final Drawable drawable;
	
	DeliverDrawableTask(DrawableLoaderThread loader, LoadRequest request, Drawable drawable)
	{
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	public final void run()
	{
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
