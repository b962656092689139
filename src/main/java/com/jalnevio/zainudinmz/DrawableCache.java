package com.jalnevio.zainudinmz;

import android.graphics.drawable.Drawable;

/**
 * Caches drawables keyed by an integer resource id.
 */
public interface DrawableCache
{
    public abstract Drawable getDrawable(int resourceId);
    
    public abstract void putDrawable(int resourceId, Drawable drawable);
    
    public abstract boolean containsDrawable(int resourceId);
}
