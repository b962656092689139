package com.jalnevio.zainudinmz;

import android.graphics.drawable.Drawable;

/**
 * Caches drawables keyed by an integer index.
 */
public interface DrawableCache
{
    public abstract Drawable getDrawable(int index);
    
    public abstract void putDrawable(int index, Drawable drawable);
    
    public abstract boolean containsDrawable(int index);
}
