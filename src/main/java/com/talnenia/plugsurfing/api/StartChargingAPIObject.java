/*
 * Builds the start-charging request in two forms: one takes plugId as text and may add a payment
 * reference, the other takes plugId as an int. Each constructor sends the credentials and plug as
 * URL-encoded JSON after json=.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StartChargingAPIObject extends ErrorCodeAPIObject {
	
	public StartChargingAPIObject(String username, String hashedPassword, String plugId, String paymentReference, Boolean isPlugAndChargeStation) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/startCharging";
		// isPlugAndChargeStation is a boxed Boolean, so passing null throws NullPointerException
		// on unboxing here.
		if(isPlugAndChargeStation) {
			POSTString = "json=";
			// A %2B already in plugId is turned back into a plus, so DE%2BX becomes DE+X; the
			// later URLEncoder call then encodes that plus once as %2B.
			String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"plugId\":\""+plugId.replaceAll("\\%2B", "\\+")+"\"}";
			try {
				POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Unsupported Encoding","The encoding type is not supported");
			}
		}
		else {
			POSTString = "json=";
			// Only stations that are not plug-and-charge send paymentReference, which is quoted as
			// a JSON string.
			String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"plugId\":\""+plugId.replaceAll("\\%2B", "\\+")+"\",\"paymentReference\":\""+paymentReference+"\"}";
			try {
				POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("Unsupported Encoding","The encoding type is not supported");
			}
		}
		secureConnection = true;
	}
	
	
	
	public StartChargingAPIObject(String username, String hashedPassword, int plugId, Boolean isPlugAndChargeStation) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/startCharging";
		String parsedString;
		if(isPlugAndChargeStation) {
			// The int plugId is written as a bare JSON number, for example "plugId":17, unlike the
			// quoted text form in the other constructor.
			parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"plugId\":"+plugId+"}";
		}
		else {
			parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"plugId\":"+plugId+"}";
		}
		POSTString = "json=";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}
	
	
}
