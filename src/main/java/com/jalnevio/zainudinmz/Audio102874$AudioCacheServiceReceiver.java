/*
 * A BroadcastReceiver subclass that holds a package-private field for the audio list activity and
 * has only the implicit default constructor; its onReceive is empty.
 */
package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio102874$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio102874 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        	// No broadcast causes any change.
        }
	
}
