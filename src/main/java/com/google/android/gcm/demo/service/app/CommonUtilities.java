/*
 * Holds the GCM sender id, the server base URL and the broadcast constants, and turns a status
 * text into a broadcast that receivers filtering on DISPLAY_MESSAGE_ACTION read from the
 * EXTRA_MESSAGE extra.
 */
package com.google.android.gcm.demo.service.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class CommonUtilities {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String SERVER_URL = "https://www.evcharge.example/api-app/3.1";

	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	public static final String TAG = "GCMDemo";

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Any receiver registered for the action gets the broadcast, and nothing here waits for
		// one to exist.
		context.sendBroadcast(intent);
		Log.e("GCMService", "sending broadcast with filter "
				+ DISPLAY_MESSAGE_ACTION);
	}
}
