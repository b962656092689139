package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for broadcasts from the audio cache service.
 */
public class Audio102871$AudioCacheServiceReceiver extends BroadcastReceiver {


    /**
     * This receiver's activity field is never assigned here, and onReceive does nothing with it.
     */
    Audio102871 activity;
			
	@Override
	public void onReceive(Context context, Intent intent) {
		
						    
	}

}
