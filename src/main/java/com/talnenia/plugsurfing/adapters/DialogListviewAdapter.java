/*
 * Backs a dialog list of charging stations. Each row shows a station's name and, when a user
 * position is stored in shared preferences, its distance from that position in kilometres. getView
 * inflates a row only when no recycled view is offered, then sets both text fields, so a reused
 * row never keeps its old text. getUserPosition is called for each row, so the preferences are
 * read on every bind.
 */
package com.talnenia.plugsurfing.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.datatypes.ChargingStationTemp;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

import pl.mg6.android.maps.extensions.utils.LatLngUtils;

public class DialogListviewAdapter extends BaseAdapter
{
	private ArrayList<ChargingStationTemp> chargingStations;
	Context ctx;

	public DialogListviewAdapter(Context ctx, ArrayList<ChargingStationTemp> chargingStations)
	{
		this.chargingStations = chargingStations;
		this.ctx = ctx;
	}

	@Override
	public int getCount()
	{
		return chargingStations.size();
	}

	@Override
	public Object getItem(int position)
	{
		return chargingStations.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so the list has no stable per-item ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_dialog, parent, false);
		}

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(chargingStations.get(position).name);

		TextView distanceTextview = (TextView) v.findViewById(R.id.distance);
		LatLng currentUserPosition = getUserPosition();

		// Without a stored position no distance is known.
		if (currentUserPosition == null)
		{
			distanceTextview.setText("---");
			return v;
		}

		// distanceBetween gives metres, and dividing by 1000 gives kilometres; e.g. 1500 m becomes
		// 1.5 and is shown as "1.50km".
		float distanceValue = (float) (LatLngUtils.distanceBetween(currentUserPosition, chargingStations.get(position).geoData) / 1000.0);

		// %.2f follows the default locale, so on some devices the decimal separator is a comma.
		String rounded = String.format("%.2f", distanceValue);

		distanceTextview.setText(rounded + "km");

		return v;
	}

	public LatLng getUserPosition()
	{
		SharedPreferences sharedPref = ctx.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);

		float currentUserPositionLatitude = sharedPref.getFloat("current-user-position-latitude", 0.0f);
		float currentUserPositionLongitude = sharedPref.getFloat("current-user-position-longitude", 0.0f);

		// 0.0 is the default for a missing key, so a stored latitude or longitude of exactly zero
		// also counts as unset and yields null.
		if (currentUserPositionLatitude != 0.0 && currentUserPositionLongitude != 0.0)
		{
			LatLng userLocation = new LatLng(currentUserPositionLatitude, currentUserPositionLongitude);
			return userLocation;

		}
		else
		{
			return null;
		}
	}
}
