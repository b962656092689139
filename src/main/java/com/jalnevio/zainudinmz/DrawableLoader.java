/*
 * Each load adds a request to the synchronized pending list and starts a new thread that runs the
 * one shared loader runnable. Several such threads may run at once, so the list they share with
 * the caller is synchronized.
 */
package com.jalnevio.zainudinmz;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the drawables of R.array.activity_backgrounds by index on a background thread, caching
 * them, and delivers each to its callback on the main thread.
 */
final class DrawableLoader {

	final List<LoadRequest> pending = Collections.synchronizedList(new ArrayList<LoadRequest>());
	final Handler handler = new Handler(Looper.getMainLooper());
	final DrawableCache cache;
	/**
	 * Held weakly so the loader does not keep a screen's context alive; it may read null once that
	 * context is gone.
	 */
	final WeakReference<Context> contextRef;
	/**
	 * Null until loadTypedArray is called, and weak, so the array may be collected in between.
	 */
	WeakReference<TypedArray> arrayRef;
	private final DrawableLoaderThread loaderThread = new DrawableLoaderThread(this);

	DrawableLoader(Context context) {
		cache = new PicassoDrawableCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	void loadTypedArray(Resources resources) {
		arrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(R.array.activity_backgrounds));
	}

	void load(int index, DrawableCallback callback) {
		LoadRequest request = new LoadRequest(this);
		request.index = index;
		request.callback = callback;
		pending.add(request);
		// A new thread is started for every request, not one worker per loader.
		new Thread(loaderThread).start();
	}
}
