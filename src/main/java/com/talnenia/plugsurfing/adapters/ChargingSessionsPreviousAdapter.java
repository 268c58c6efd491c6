/*
 * Adapter for finished charging sessions that fills each row with the date, start time, station
 * name, city, cost, duration and consumed energy. Missing fields, whether null or the literal text
 * "null", are shown as "---", or as "-" for the city. Cost, duration, start time and energy are
 * filled inside one try block, so an exception there stops filling the rest of that row and sets
 * the cost to "---".
 */
package com.talnenia.plugsurfing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.helpers.DateManager;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ChargingSessionsPreviousAdapter extends BaseAdapter {

	private ArrayList<ChargingSessionObject> previousChargingSessions;
	Context ctx;
	int counter;

	public ChargingSessionsPreviousAdapter(Context context,
			ArrayList<ChargingSessionObject> previousChargingSessions) {
		super();
		this.previousChargingSessions = previousChargingSessions;
		ctx = context;
		counter = 1;
	}

	@Override
	public int getCount() {
		return previousChargingSessions.size();
	}

	@Override
	public Object getItem(int position) {
		return previousChargingSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listitem_charging_session_previous, parent, false);
		}

		// The same date feeds both the date column and the start-time column below.
		Date date = previousChargingSessions.get(position).date;

		// Date
	
			try {
				TextView tv_date = ((TextView) convertView
						.findViewById(R.id.date));
				if (date != null) {
					tv_date.setText(DateManager.getShortDateString(date));
				} else {
					tv_date.setText("n.a.");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		// Name of provider
		TextView providerNameShort = (TextView) convertView
				.findViewById(R.id.nameOfProviderShort);
		if (previousChargingSessions.get(position).chargingStationName != null) {
			if (previousChargingSessions.get(position).chargingStationName
					.equals("null")) {
				providerNameShort.setText("---");
			} else {
				providerNameShort
						.setText(previousChargingSessions.get(position).chargingStationName);
			}
		} else {
			providerNameShort.setText("---");
		}

		// Chargingstation address
		TextView addressOfProvider = (TextView) convertView
				.findViewById(R.id.addressOfProvider);
		if (previousChargingSessions.get(position).city != null) {
			if (previousChargingSessions.get(position).city.equals("null")) {
				addressOfProvider.setText("-");
			} else {
				addressOfProvider
						.setText(previousChargingSessions.get(position).city);
			}
		} else {
			addressOfProvider.setText("-");
		}

		// Cost of charging
		TextView cost = (TextView) convertView.findViewById(R.id.cost);
		try {
			
			if (previousChargingSessions.get(position).cost != null) {

				if (previousChargingSessions.get(position).cost
						.equals("null")) {
					cost.setText("---");
				}
				else {
					// The text "UNKNOWN" is shown as it is; any other value is parsed as cents and
					// divided by 100, so "1250" shows 12.5 after the prefix, and a non-numeric
					// value throws into the handler below.
					if (previousChargingSessions.get(position).cost.equals("UNKNOWN")){
						cost.setText(previousChargingSessions.get(position).cost);
					} else {
						cost.setText("\ufffd "
								+ (Double.valueOf(previousChargingSessions
										.get(position).cost)) / 100);
					}
				}
			} else {
				cost.setText("---");
			}

			// Duration of charging

			if (previousChargingSessions.get(position).chargingStart != null
					&& previousChargingSessions.get(position).chargingEnd != null) {
				if (previousChargingSessions.get(position).chargingStart
						.equals("null")
						|| previousChargingSessions.get(position).chargingEnd
								.equals("null")) {
					TextView duration = (TextView) convertView
							.findViewById(R.id.duration);
					duration.setText("---");
				} else {
					Date chargingStart = DateManager
							.getDateForString(previousChargingSessions
									.get(position).chargingStart);
					Date chargingEnd = DateManager
							.getDateForString(previousChargingSessions
									.get(position).chargingEnd);
					// Milliseconds from start to end, split below into hours and zero-padded
					// minutes.
					long diff = chargingEnd.getTime() - chargingStart.getTime();
					TextView duration = (TextView) convertView
							.findViewById(R.id.duration);
					String minutes = new String();
					// Minutes under 10 get a leading zero, so 65 minutes shows "1:05 h" and 95
					// minutes shows "1:35 h".
					if (TimeUnit.MILLISECONDS.toMinutes(diff) % 60 < 10) {
						minutes = "0" + TimeUnit.MILLISECONDS.toMinutes(diff)
								% 60 + " h";
					} else {
						minutes = (TimeUnit.MILLISECONDS.toMinutes(diff) % 60)+" h";
					}

					duration.setText((TimeUnit.MILLISECONDS.toHours(diff)
							+":") +minutes);
					;
				}
			} else {
				TextView duration = (TextView) convertView
						.findViewById(R.id.duration);
				duration.setText("---");
			}

			// Time of charging start
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// The start time is taken from the same date field as the date column and is followed
			// by the localized oClock text.
			time.setText(DateManager.getTimeFromDate(date) + " " + ctx.getString(R.string.oClock));

			// Consumed energy
			TextView consumedEnergy = (TextView) convertView
					.findViewById(R.id.consumedEnergy);

			if (previousChargingSessions.get(position).consumedEnergy != null) {
				if (previousChargingSessions.get(position).consumedEnergy
						.equals("null")) {
					consumedEnergy.setText("---");
				}

				else {
					// The energy value is shown as stored with " kWh" appended, without being
					// parsed.
					consumedEnergy
							.setText(previousChargingSessions.get(position).consumedEnergy
									+ " kWh");
				}
			} else {
				consumedEnergy.setText("---");
			}
		} catch (Exception e) {
			cost.setText("---");
			e.printStackTrace();
		}
		return convertView;
	}
}
