package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for results from the ringtone service.
 */
public class Audio102869$SetRingtoneReceiver extends BroadcastReceiver {

final Audio102869 activity;
				
				/**
				 * Registered in the activity's onStart and unregistered in its onStop.
				 */
				public Audio102869$SetRingtoneReceiver(Audio102869 activity) {
					this.activity = activity;
				}
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// Both the RINGTONE_SET and ERROR actions are received, but neither is acted on.
				}
			}
