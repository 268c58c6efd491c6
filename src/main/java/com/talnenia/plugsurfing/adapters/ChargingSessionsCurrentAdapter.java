/*
 * Adapter for running charging sessions: each row shows the connector icon, station name, city,
 * the tail of the connector id with its speed, and the time since charging began, plus a button
 * that stops that session. stopChargingSession sends a stop request through APIManager with the
 * stored credentials and shows a progress dialog. taskCompletionResult later dismisses the dialog
 * and, on error code "0", deletes the session from the database, reloads the list for the saved
 * user and resizes the ListView. The ids and the parent view are held in fields between the click
 * and the callback, so a second click before the answer arrives overwrites them.
 */
package com.talnenia.plugsurfing.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.StopChargingAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.DateManager;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChargingSessionsCurrentAdapter extends BaseAdapter implements
		GlobalDefines.TaskDelegate {

	private ArrayList<ChargingSessionObject> currentChargingSessions;
	Context ctx;
	/**
	 * Created for each stop request and dismissed when the answer arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * Set by a row's click listener and read when the stop answer arrives to delete the matching
	 * database row; cleared to empty on a failed stop.
	 */
	private String sessionId;
	private String connectorId;
	/**
	 * The last parent passed to getView, cast to ListView when the list is refreshed after a stop.
	 */
	private ViewGroup parentView;

	public ChargingSessionsCurrentAdapter(Context context,
			ArrayList<ChargingSessionObject> currentChargingSessions) {
		super();
		this.currentChargingSessions = currentChargingSessions;
		ctx = context;
	}

	@Override
	public int getCount() {
		return currentChargingSessions.size();
	}

	@Override
	public Object getItem(int position) {
		return currentChargingSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void stopChargingSession(String sessionId, String PlugId) {

		// Get password and username from shared preferences
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		// These are null if no credentials were saved, and they go into the request as they are.
		String savedUsername = sharedPref.getString("user-name", null);
		String savedPassword = sharedPref.getString("user-password", null);

		// Call API for stopping a charging session
		StopChargingAPIObject stopChargingApiObject = new StopChargingAPIObject(
				savedUsername, savedPassword, sessionId, PlugId);
		APIManager apiManagerObject = new APIManager(stopChargingApiObject,
				this, ctx);
		// The request starts before the dialog is shown; if showing the dialog throws, that is
		// only logged and the request goes on.
		apiManagerObject.execute();

		try {

			dialog = new ProgressDialog(ctx);
			dialog.setTitle(R.string.dialog_loading);
			dialog.setMessage(ctx.getString(R.string.stoppingChargingSession));
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			dialog.show();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		parentView = parent;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listitem_charging_session_current, parent, false);
		}

		// Charging icon
		try {
			ImageView plugIcon = (ImageView) convertView
					.findViewById(R.id.connectorType_1);
			AssetManager assetManager = ctx.getAssets();
			InputStream istr;

			// The icon asset is named after the connector type, so a type "abc" loads "abc.png"; a
			// missing asset is only logged and the recycled view keeps its previous image.
			istr = assetManager.open(currentChargingSessions.get(position).connectorType
					+ ".png");

			Drawable drawable = Drawable.createFromStream(istr, null);
			istr.close();
			plugIcon.setImageDrawable(drawable);
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		}

		// Charging controlbutton
		Button startStopChargingButton = (Button) convertView
				.findViewById(R.id.stopCharging_btn);

		startStopChargingButton.setTag(position);
		startStopChargingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids are read at click time for the position captured by this row's listener,
				// and every getView call replaces the recycled button's listener.
				sessionId = currentChargingSessions.get(position).sessionId;
				connectorId = currentChargingSessions.get(position).connectorId;
				stopChargingSession(sessionId, connectorId);
			}
		});

		// Name of provider
		TextView providerName = (TextView) convertView
				.findViewById(R.id.nameOfProvider);
		providerName
				.setText(currentChargingSessions.get(position).chargingStationName);

		// Short Name of provider
		TextView providerNameShort = (TextView) convertView
				.findViewById(R.id.nameOfProviderShort);
		providerNameShort.setText("");

		// Address of provider
		TextView providerAddress = (TextView) convertView
				.findViewById(R.id.addressOfProvider);
		providerAddress
				.setText(currentChargingSessions.get(position).city);

		// Connector type
		TextView connectorType = (TextView) convertView
				.findViewById(R.id.connectorDesription_1);
		if (currentChargingSessions.get(position).apiId!=null) {
			// Shows only the last four characters of apiId, so "CS00123456" gives "Id:3456",
			// followed by the speed on a new line.
			connectorType.setText("Id:" + currentChargingSessions.get(position).apiId.substring(
					currentChargingSessions.get(position).apiId.length()-4, currentChargingSessions.get(position).apiId.length()) + "\n" +
					currentChargingSessions.get(position).speed);	
		}
		else{
			connectorType.setText(
					currentChargingSessions.get(position).speed);
		}
		

		// Yet consumed time
		Date currentTime = new Date();
		// diff stays 0 when there is no start time, so the row shows "0h 0m 0s".
		long diff = 0;

		if(currentChargingSessions
				.get(position).chargingStart!=null && !currentChargingSessions
				.get(position).chargingStart.isEmpty())
		{
		Date chargingStart = DateManager.getDateForString(currentChargingSessions
				.get(position).chargingStart);
	
		diff = currentTime.getTime() - chargingStart.getTime();
		}
		TextView timeRemaining = (TextView) convertView
				.findViewById(R.id.timePassed);
		// Hours are not wrapped while minutes and seconds are taken mod 60; for example 5,025,000
		// ms shows "1h 23m 45s".
		timeRemaining.setText(TimeUnit.MILLISECONDS.toHours(diff) + "h "
				+ TimeUnit.MILLISECONDS.toMinutes(diff) % 60 + "m " + ""
				+ TimeUnit.MILLISECONDS.toSeconds(diff) % 60 + "s");
		;

		return convertView;
	}

	/**
	 * Sets the list height to the sum of all row heights plus the dividers between them. For
	 * example, 3 rows of 100 px with 2 px dividers give 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Each row is measured with an unspecified height mode, so it reports its full natural
		// height.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// One view is reused as the convertView for every row, so layout params only need
			// setting on the first pass.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {

		// stop progress dialog
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result dismisses the dialog but shows no toast and changes nothing.
		if (result != null) {
			try {
				// parse result and check if successful
				JsonParser parser = new JsonParser();
				String errorCode = parser.parseStopCharging((JSONObject) result);

				// if successful show on toast and remove charging session from db
				if (errorCode.equals("0")) {

					DatabaseCommands dbCommand = new DatabaseCommands(ctx);
					// Deletes the row by the session and connector ids stored when the button was
					// clicked.
					dbCommand.deleteChargingSession(sessionId, connectorId);

					SharedPreferences sharedPref = ctx.getSharedPreferences(
							"shared-preferences",
							Context.MODE_PRIVATE);
					String savedUsername = sharedPref.getString(
							"user-name", null);
					// The adapter's list is replaced by a fresh list from the database, so the
					// list given to the constructor is no longer used.
					currentChargingSessions = dbCommand
							.getSessionData(savedUsername);
					notifyDataSetChanged();
					((ListView) parentView).requestLayout();
					// The height is recomputed because the row count changed; this needs the
					// stored parent to be the ListView.
					setListViewHeightBasedOnChildren(((ListView) parentView));
					Toast.makeText(ctx,
							ctx.getString(R.string.charging_stopped_success), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The server's response text is appended to the failure toast; if that key is
					// missing, getString throws and the generic failure toast is shown instead.
					String response = ((JSONObject) result)
							.getString("response");
					Toast.makeText(
							ctx,
							ctx.getString(R.string.charging_stopped_failure)
									+ ": " + response, Toast.LENGTH_SHORT).show();
					sessionId = "";
					connectorId = "";
				}
			} catch (Exception e) {
				Toast.makeText(ctx,
						ctx.getString(R.string.charging_stopped_failure), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		}
	}
}
