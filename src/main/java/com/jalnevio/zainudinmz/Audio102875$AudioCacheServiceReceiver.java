package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio102875$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio102875 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only reads the activity reference; no broadcast causes any change.
        	Audio102875 audioActivity = activity;
        }
	
}
