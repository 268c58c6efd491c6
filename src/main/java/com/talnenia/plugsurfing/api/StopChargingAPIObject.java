/*
 * Builds the request that stops a charging session. It sends credentials, sessionId and plugId as
 * URL-encoded JSON after json=.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StopChargingAPIObject extends ErrorCodeAPIObject {

	public StopChargingAPIObject(String username, String hashedPassword, String sessionId, String plugId) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/stopCharging";
		POSTString = "json=";
		// Both sessionId and plugId are quoted, so they go out as JSON strings even when they hold
		// digits only.
		String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"sessionId\":\""+sessionId+"\",\"plugId\":\""+plugId+"\"}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}

}
