// Stand-in for the GCM client library's GCMRegistrar (not served): keeps the registered-on-server
// flag on the device; the stand-in push service works on every device.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).commit();
	}
}
