/*
 * Sends the device's GCM registration id to the backend, and on unregister clears only the local
 * server-registration flag. register stores the context and task delegate in static fields, then
 * post builds a "key=value&..." body, cuts it back to the bare id, hashes the Wi-Fi MAC address
 * and starts an APIManager request with the stored delegate. post reads those static fields, so it
 * depends on register having set them first. Failures after the URL check are rethrown as
 * IOException, which register turns into a false return.
 */
package com.google.android.gcm.demo.service.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.RegisterAndroidDeviceAPIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.HashCreator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 5000;
	private static final Random random = new Random();
	/**
	 * Set by register and read by post; because they are static, each register call replaces the
	 * context and delegate used by the next request.
	 */
	private static Context contextLocal;
	private static GlobalDefines.TaskDelegate taskDelegateLocal;

	public static boolean register(final Context context,
			GlobalDefines.TaskDelegate taskdelegate, final String regId) {
		contextLocal = context;
		taskDelegateLocal = taskdelegate;

		Log.i("", "registering device (regId = " + regId + ")");
		String serverUrl = CommonUtilities.SERVER_URL + "/registerAndroidDevice";
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);

		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Once GCM returns a registration id, we need to register on our server
		try {
			// Send Intent to inform user about the attempt
			CommonUtilities.displayMessage(context, "max_attemps");

			post(serverUrl, params);

			String message = "server_registered";
			CommonUtilities.displayMessage(context, message);

			// True means the request was started; its answer reaches the task delegate. A failure
			// to build or start it comes back from post as an IOException.
			return true;
		} catch (IOException e) {
			String message = "max_attempts";
			CommonUtilities.displayMessage(context, message);
			return false;
		}
	}

	public static void unregister(final Context context, final String regId) {
		Log.i("", "unregistering device (regId = " + regId + ")");

		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);

		try {
			// Clears GCMRegistrar's registered-on-server flag, so
			// GCMIntentService.onUnregistered's isRegisteredOnServer check is false afterward.
			GCMRegistrar.setRegisteredOnServer(context, false);
			String message = "unregistered";
			CommonUtilities.displayMessage(context, message);
			} catch (Exception e) {
			String message = "unregister_error";
			CommonUtilities.displayMessage(context, message);
		}
	}

	/**
	 * Registers the device's token with the backend server through the API
	 * manager.
	 * 
	 * @throws IOException
	 */
	private static void post(String endpoint, Map<String, String> params)
			throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// A malformed endpoint surfaces as an unchecked IllegalArgumentException, which
			// register's IOException handler does not catch.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v("", "Posting '" + body + "' to " + url);

		// strips the "regId=" prefix so only the registration id is sent
		String toSend = body.substring(6, body.length());
		try {
			WifiManager mWifiManager = (WifiManager) contextLocal
					.getSystemService(Context.WIFI_SERVICE);
			boolean mShutdownWifi = false;
			// Wi-Fi is switched on only when it was off, so that the MAC can be read;
			// mShutdownWifi turns it back off right after the hash is taken.
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
				mShutdownWifi = true;
			}
			// MAC-Adress
			String macAdress = mWifiManager.getConnectionInfo().getMacAddress();
			// The request carries the SHA1 hash of the MAC address, not the address itself.
			String macAdressSHA1 = HashCreator.SHA1(macAdress);
			if (mShutdownWifi) {
				mWifiManager.setWifiEnabled(false);
			}

			try {
				// Missing stored credentials become empty strings here, not null.
				SharedPreferences sharedPref = contextLocal
						.getSharedPreferences("shared-preferences",
								Context.MODE_PRIVATE);

				// create input data for post
				RegisterAndroidDeviceAPIObject registerAndroidDevice = new RegisterAndroidDeviceAPIObject(
						sharedPref.getString("user-name", ""),
						sharedPref.getString("user-password", ""),
						toSend, Locale.getDefault().getLanguage(),
						macAdressSHA1);

				APIManager apiManagerObject = new APIManager(
						registerAndroidDevice, taskDelegateLocal, contextLocal);

				apiManagerObject.execute();

			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex);
			}

		} catch (Exception ex) {
			// The outer handler also rewraps the IOException thrown by the inner one, so the
			// original cause can be nested twice.
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}
}
