/*
 * Builds the app-feedback request. It sends the feedback text and a location as URL-encoded JSON,
 * with no user credentials.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SubmitAppFeedbackAPIObject extends ErrorCodeAPIObject {

	/**
	 * The parameter order is longitude before latitude, so callers must pass them in that order
	 * even though the JSON lists latitude first.
	 */
	public SubmitAppFeedbackAPIObject(String feedbackText, String longitude, String latitude) {
		super();
		requestURL = "https://novofleet.plugsurfing.com/api/3.1/submitAppFeedback";
		POSTString = "json=";
		// free text is quoted and escaped so it cannot break the JSON structure
		String parsedString = "{\"feedbackText\":"+JSONObject.quote(feedbackText)+",\"geoData\": {\"latitude\": "+latitude+",\"longitude\": "+longitude+"}}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}
}
