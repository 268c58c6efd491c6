/*
 * Backs a dialog list of payment methods, one row per entry, each showing its number and its
 * method joined by a space. Rows are inflated only when no recycled view is supplied, and the text
 * is set on every bind, so a reused row shows its new entry. The class also has a getUserPosition
 * helper that reads the stored user coordinates from shared preferences; getView does not use it.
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
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

public class DialogPaymentMethodsListviewAdapter extends BaseAdapter
{
	private ArrayList<PaymentMethod> paymentMethodList;
	Context ctx;

	public DialogPaymentMethodsListviewAdapter(Context ctx, ArrayList<PaymentMethod> paymentMethodList)
	{
		this.paymentMethodList = paymentMethodList;
		this.ctx = ctx;
	}

	@Override
	public int getCount()
	{
		return paymentMethodList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return paymentMethodList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_dialog_payment_methods, parent, false);
		}

		TextView paymentMethodButton = (TextView) v.findViewById(R.id.paymentMethodButton);
		// For number "1234" and method "card" the text is "1234 card"; a null field prints as
		// "null".
		paymentMethodButton.setText(paymentMethodList.get(position).number + " " + paymentMethodList.get(position).method);

		return v;
	}

	public LatLng getUserPosition()
	{
		SharedPreferences sharedPref = ctx.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);

		float currentUserPositionLatitude = sharedPref.getFloat("current-user-position-latitude", 0.0f);
		float currentUserPositionLongitude = sharedPref.getFloat("current-user-position-longitude", 0.0f);

		// Same rule as in DialogListviewAdapter: a zero latitude or longitude, which is the
		// default for a missing key, returns null.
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
