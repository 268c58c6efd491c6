/*
 * Builds the POST request for a station's image. The constructor puts username and stationId into
 * a small JSON object and URL-encodes it after the json= prefix; super() has already set the POST
 * flag and the error-code object type.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChargingStationImageAPIObject extends ErrorCodeAPIObject {
	
	public ChargingStationImageAPIObject(String username, String stationId) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/stationImage";
		POSTString = "json=";
		// stationId is quoted here, so the server receives it as a JSON string, not a number.
		String parsedString = "{\"username\":\""+username+"\",\"stationId\":\""+stationId+"\" }";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}

}
