/*
 * Base fragment with centered toasts, a single loading dialog whose cancelability is chosen by the
 * caller, and helpers that keep the user's last position in the "shared-preferences" file. A
 * coordinate stored as 0 means "no position". saveUserPosition writes real values,
 * clearUserPosition writes zeros, and getUserPosition turns zeros back into null. Most helpers go
 * through getActivity, so they act only while the fragment is attached.
 */
package com.talnenia.plugsurfing.helpers;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.novofleet.R;

public class PlugsurfingFragment extends Fragment {


	private ProgressDialog dialog;

	/**
	 * Exceptions are caught, so a toast requested while the fragment is detached, when getActivity
	 * returns null, is silently dropped.
	 */
	public void showToast(int stringID) {
		try {
			Toast errorToast = Toast.makeText(getActivity()
					.getApplicationContext(), stringID, Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.CENTER, 0, 0);
			errorToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String text) {
		try {
			Toast errorToast = Toast.makeText(getActivity()
					.getApplicationContext(), text, Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.CENTER, 0, 0);
			errorToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing when the fragment is detached.
	 */
	public void saveUserPosition(float latitude, float longitude) {
		if (getActivity() != null) {
			SharedPreferences preferences = getActivity().getSharedPreferences(
					"shared-preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putFloat("current-user-position-latitude",
					latitude);
			edit.putFloat("current-user-position-longitude",
					longitude);
			edit.commit();
		}
	}
	/**
	 * Needs an attached fragment, since getActivity is dereferenced without a check. If either
	 * coordinate is exactly 0, for example (52.5, 0.0), the method returns null, matching the
	 * zeros written by clearUserPosition.
	 */
	public LatLng getUserPosition() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		float latitude = preferences.getFloat(
				"current-user-position-latitude", 0);
		float longitude = preferences.getFloat(
				"current-user-position-longitude", 0);
		return (latitude == 0.0 || longitude == 0.0 )?null:new LatLng(latitude, longitude);
	}
	public void clearUserPosition()
	{
		// The position is cleared only while a GPS or network location provider is enabled.
		// Otherwise the last saved position is kept.
		if(getActivity() != null && isgpsAvailable()){
			if (getActivity() != null) {
				SharedPreferences preferences = getActivity().getSharedPreferences(
						"shared-preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putFloat("current-user-position-latitude",
						0);
				edit.putFloat("current-user-position-longitude",
						0);
				edit.commit();
			}
		}
	}
	
	/**
	 * Returns true if either the GPS or the network provider is enabled. This needs an attached
	 * fragment.
	 */
	public boolean isgpsAvailable() {
		LocationManager manager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		return (manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
	/**
	 * value sets whether the user can dismiss the dialog with the back key. Any dialog already
	 * shown is dismissed first.
	 */
	public void showLoadingDialog(int stringID, Boolean value) {
		hideLoadingDialog();
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.dialog_loading);
		dialog.setMessage(getString(stringID));
		dialog.setCancelable(value);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	public void hideLoadingDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
