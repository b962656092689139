/*
 * Stores drawables as bitmaps in a Picasso LruCache keyed by Integer.toString(index). getDrawable
 * wraps the stored bitmap in a new BitmapDrawable built from the context's resources. putDrawable
 * rasterizes drawables that are not bitmap-backed.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Stores drawables as bitmaps in a Picasso LruCache, keyed by the decimal string of the index.
 */
public final class PicassoDrawableCache implements DrawableCache {

	private final LruCache lruCache;
	/**
	 * The context is held weakly; once it is collected, getDrawable returns null even for a cached
	 * bitmap, while containsDrawable still reports true.
	 */
	private WeakReference contextRef;
	
	public PicassoDrawableCache(Context context)
	{
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	/**
	 * Each call builds a new BitmapDrawable around the same cached bitmap.
	 */
	public final Drawable getDrawable(int index)
	{
		Bitmap bitmap = lruCache.get(Integer.toString(index));
		Resources resources = null;
		if (contextRef != null) {
			Context context = (Context)contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		if (bitmap != null && resources != null) {
			return new BitmapDrawable(resources, bitmap);
		}
		return null;
	}

	public final void putDrawable(int index, Drawable drawable)
	{
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			// Drawables without bitmaps are drawn at their intrinsic size, clamped to at least one
			// pixel; a ColorDrawable reporting -1 by -1 becomes a 1x1 ARGB_8888 bitmap.
			int width = drawable.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null) {
			lruCache.set(Integer.toString(index), bitmap);
		}
	}

	public final boolean containsDrawable(int index)
	{
		return lruCache.get(Integer.toString(index)) != null;
	}
}
