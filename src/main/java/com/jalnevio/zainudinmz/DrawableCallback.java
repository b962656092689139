/*
 * Receives a drawable once the loader's delivery task runs.
 */
package com.jalnevio.zainudinmz;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    public abstract void onDrawableLoaded(Drawable drawable);
}
