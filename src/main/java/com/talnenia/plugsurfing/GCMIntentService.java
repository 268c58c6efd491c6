/*
 * Receives GCM callbacks for the configured sender id and reports each one as a status broadcast
 * through CommonUtilities.displayMessage. Incoming messages also raise a system notification that
 * opens MainActivity. An unregister callback clears the server flag only when GCMRegistrar reports
 * the device as registered there. As a task delegate, taskCompletionResult turns the parsed error
 * code of a device-registration answer into a success or failure toast.
 */
package com.talnenia.plugsurfing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.demo.service.app.CommonUtilities;
import com.google.android.gcm.demo.service.app.ServerUtilities;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.MainActivity;

import java.util.Random;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService implements
		GlobalDefines.TaskDelegate {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The sender id given to the base class decides which GCM sender's registrations and
		// messages this service handles.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Only logs and broadcasts the registration; no server request is made in this callback.
		String message = "registriert";
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		String message = "un-registered";
		CommonUtilities.displayMessage(context, message);
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// These defaults remain for intents whose action is not RECEIVE; for RECEIVE they are
		// replaced by the extras, which are null when the message has no such field.
		String message = "message";
		String title = "title";
		String action = intent.getAction();

		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			message = intent.getStringExtra("message");
			title = intent.getStringExtra("title");
			message.toString();
		}

		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message, title);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = "gcm_deleted " + total;
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, "gcm_error ");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, "errorId");
		// Returning the base class's answer keeps its decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */

	private static void generateNotification(Context context, String message,
			String title) {
		// The current time serves both as the PendingIntent request code and as the seed for the
		// notification id.
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The time as request code gives each notification its own PendingIntent, so FLAG_ONE_SHOT
		// spends only the one that is tapped.
		PendingIntent intent = PendingIntent.getActivity(context, (int) when,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The vibrate array alternates pause and vibration lengths in milliseconds, so the phone
		// buzzes three times for 250 ms with 100 ms gaps; the lights blink blue 500 ms on and 500
		// ms off.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setLights(Color.BLUE, 500, 500)
				.setContentText(message)
				.setAutoCancel(true)
				.setTicker(title)
				.setVibrate(
						new long[] { 100, 250, 100, 250, 100, 250 })
				.setSound(alarmSound).setAutoCancel(true)
				.setContentIntent(intent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		Notification notification = nBuilder.build();
		// FLAG_AUTO_CANCEL is also set on the built Notification, so tapping it removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Random mNumberGenerator = new Random(System.currentTimeMillis());
		// A random id gives each message its own notification instead of replacing the previous
		// one.
		int notificationId = mNumberGenerator.nextInt();
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Task to be executed as soon as the asynctask has completed
	 */
	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {

		// An error code of "0" counts as success. Any other code, a parse exception or a result
		// that is not a JSONObject (ClassCastException, caught below) shows the failure toast.
		JsonParser parser = new JsonParser();
		String errorCode = new String();
		try {
			// A null result leaves errorCode empty, which falls through to the failure toast.
			if (result != null) {
				errorCode = parser
						.parseRegisterAndroidDevice((JSONObject) result);
			}
			if (errorCode.equals("0")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_registerdevice_success), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_registerdevice_failure), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_registerdevice_failure), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// The raw result is logged after the toast whatever happened, and appears as "null" when
		// there was none.
		String registerResponseOld = "" + result;
		Log.e("registerResponseOld", registerResponseOld);
	}
}
