package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for results from the ringtone service.
 */
public class Audio102872$SetRingtoneReceiver extends BroadcastReceiver {

final Audio102872 activity;
				
				/**
				 * Keeps the screen that registers it in onStart; onStop unregisters it, so it
				 * lives only while the screen is started.
				 */
				public Audio102872$SetRingtoneReceiver(Audio102872 activity) {
					this.activity = activity;
				}
				
				@Override
				public void onReceive(Context context, Intent intent) {
					
					// Both the RINGTONE_SET and ERROR actions are received, but neither is acted on.
				}
			}
