package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for results from the ringtone service.
 */
public class Audio102739$SetRingtoneReceiver extends BroadcastReceiver {

final Audio102739 activity;
				
				/**
				 * Registered in onStart and unregistered in onStop, like the other two receivers.
				 */
				public Audio102739$SetRingtoneReceiver(Audio102739 activity) {
					this.activity = activity;
				}
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// Both the RINGTONE_SET and ERROR actions are received, but neither is acted on.
				}
			}
