/*
 * Application entry point that prepares shared state before any activity runs. At startup it gives
 * ChargingStationManager the application context and removes the temporary map camera and location
 * filter keys from preferences, so they do not carry over into a new process. If any of the three
 * saved filter keys remains, the filter is marked active. A local receiver for
 * "network-state-changed" is registered here and unregistered in onTerminate.
 */
package com.talnenia.plugsurfing.helpers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.talnenia.plugsurfing.global.ChargingStationManager;

public class PlugsurfingApplication extends Application {

	public Context currentActivityContext;

	@Override
	public void onCreate() {
		super.onCreate();
		ChargingStationManager.getInstance().setContext(this);
		SharedPreferences preferences = getSharedPreferences(
				"shared-preferences", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("temp-google-maps-latitude");
		edit.remove("temp-google-maps-longitude");
		edit.remove("temp-google-maps-zoom");
		edit.remove("filter-location-string");

		edit.commit();
		// These keys are not among the removed ones, so filters saved in an earlier run switch the
		// filter flag on.
		if (preferences.contains("filter-plugtype-stringset")
				|| preferences.contains("filter-chargingspeed-stringset")
				|| preferences.contains("filter-rfidpayable-boolean")) {
			ChargingStationManager.getInstance().setFilterActive(true);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(networkStateChangedReceiver, new IntentFilter("network-state-changed"));
	}
	
	@Override
	public void onTerminate()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkStateChangedReceiver);
		super.onTerminate();
	}
	
	/**
	 * Created as a field initializer, so the receiver already exists when onCreate registers it.
	 * It reads "network-active", which defaults to true when the extra is absent.
	 */
	public BroadcastReceiver networkStateChangedReceiver = new BroadcastReceiver() {
		
		//Fires when a network-state-changed broadcast is received.
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getBooleanExtra("network-active", true);
		}

	};
}
