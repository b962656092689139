package com.jalnevio.zainudinmz;

/**
 * One queued load: the resource id to fetch and the callback to notify.
 */
final class LoadRequest {

	final DrawableLoader owner;
	public int resourceId;
	public DrawableCallback callback;
	
	LoadRequest(DrawableLoader owner)
	{
		this.owner = owner;
	}
}
