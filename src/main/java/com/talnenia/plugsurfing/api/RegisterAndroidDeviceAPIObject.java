/*
 * Builds the request that registers this Android device. It sends credentials, the registration
 * token, the language and a hashed device id as URL-encoded JSON.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterAndroidDeviceAPIObject extends ErrorCodeAPIObject {
	
	public RegisterAndroidDeviceAPIObject(String username, String hashedPassword, String registrationId, String locale, String uniqueIdHashed) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/registerAndroidDevice";
		POSTString = "json=";
		// The JSON keys differ from the parameter names: registrationId goes out as token, locale
		// as language and uniqueIdHashed as deviceId.
		String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"token\":\""+registrationId+"\",\"language\":\""+locale+"\",\"deviceId\":\""+uniqueIdHashed+"\" }";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}

}
