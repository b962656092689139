package com.jalnevio.zainudinmz;

/**
 * One queued load: the index to fetch and the callback to notify.
 */
final class LoadRequest {

	final DrawableLoader owner;
	public int index;
	public DrawableCallback callback;
	
	LoadRequest(DrawableLoader owner)
	{
		this.owner = owner;
	}
}
