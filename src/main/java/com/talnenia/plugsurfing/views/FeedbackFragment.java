/*
 * Collects free-text app feedback and submits it, together with the device's position, through the
 * asynchronous APIManager. When the view is created, it requests location updates from GPS, or
 * from the network provider if GPS is off. It keeps only the first fix, as latitude and longitude
 * strings, and then unregisters. The submit button checks that the text is not empty and starts
 * the request with whatever position is known at that moment, which is null if no fix has arrived
 * yet. taskCompletionResult closes the progress dialog and reports the outcome.
 */
package com.talnenia.plugsurfing.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.SubmitAppFeedbackAPIObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.novofleet.R;

import org.json.JSONObject;

public class FeedbackFragment extends PlugsurfingFragment implements GlobalDefines.TaskDelegate, LocationListener{

	private View view;
	private String longitude;
	private String latitude;
	private LocationManager locationManager;
	private ProgressDialog progSubmitAppFeedback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.feedback_fragment, container, false);
		
		Button submitBtn = (Button)view.findViewById(R.id.submitAppFeedbackBtn);
		// The text box is looked up on each click, so the check and the submission use what the
		// user has typed by then.
		submitBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				EditText feedbackText = (EditText)view.findViewById(R.id.feedbackTextbox);
				
				// make sure commentbox is not empty
				if (feedbackText!= null && feedbackText.getEditableText().toString().length()>0)  {
					makeSubmitFeedbackApiCall(feedbackText.getText().toString(), longitude, latitude);
				} else {
					showToast(R.string.toast_commentbox_empty);
				}
			}
		});
		
		// declare the LocationManager.class instance
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			 
		// use GPS if it is enabled, otherwise fall back to the network provider
		if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			// A zero interval and zero distance ask for updates as often as possible;
			// onLocationChanged unregisters after the first one.
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0L, 0f, this );
		} else {
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 0f, this );
		}
		
		return view;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the request in onCreateView, for when no fix came before the screen closed.
		locationManager.removeUpdates(this);
	}

	/**
	 * 	Make the api call to submit the feedback together with the user's position
	 * */
	public void makeSubmitFeedbackApiCall(String feedbackText, String longitude, String latitude){
		
		// The progress dialog is stored in a field so taskCompletionResult can dismiss it; it
		// stays on screen until the response arrives.
		progSubmitAppFeedback = new ProgressDialog(getActivity());
	    progSubmitAppFeedback.setTitle(getActivity().getString(R.string.pleaseWait));
		String message = getString(R.string.appfeedback_submitting);
		progSubmitAppFeedback.setMessage(message);
		progSubmitAppFeedback.setIndeterminate(true);
		progSubmitAppFeedback.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progSubmitAppFeedback.show();
		
		// Longitude is passed before latitude here, matching this method's own parameter order.
		SubmitAppFeedbackAPIObject submitAppFeedbackAPIObject = new SubmitAppFeedbackAPIObject(feedbackText, longitude, latitude);

		APIManager apiManagerObject = new APIManager(submitAppFeedbackAPIObject, this, getActivity());
		apiManagerObject.execute();
	}
	
	
	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {
		try {
			
			// The dialog is dismissed before the result is checked, so the spinner also closes on
			// a null result, which otherwise shows no message.
			progSubmitAppFeedback.dismiss();
			
			if(result != null) {
				JSONObject responseObject = (JSONObject) result;
				
				if(responseObject != null) {
					// getString throws JSONException when the key is missing, and the catch below
					// turns that into the failure toast.
					String errorCode = responseObject.getString("errorCode");
					
					// Only "0" counts as success and clears the text box for the next feedback;
					// any other code keeps the text and shows the failure toast.
					if(errorCode.equals("0")) {
						Toast.makeText(getActivity(), getString(R.string.appfeedback_submitted), Toast.LENGTH_SHORT).show();
						
						// empty the commentbox for the next feedback
						EditText feedbackText = (EditText)view.findViewById(R.id.feedbackTextbox);
						feedbackText.setText("");
					} else {
						Toast.makeText(getActivity(), getString(R.string.appfeedback_failure), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			
		} catch (Exception ex) {
			Toast.makeText(getActivity(), getString(R.string.appfeedback_failure), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		// The position is stored as decimal strings, the form that is passed on to the API object.
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		
		// stops the location manager
		locationManager.removeUpdates(this);
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
