/*
 * Builds the providers request. It sends username and hashedPassword as URL-encoded JSON after
 * json=, with the POST flag and object type set by super().
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProvidersAPIObject extends ErrorCodeAPIObject {
	
	public ProvidersAPIObject(String username, String hashedPassword) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/providers";
		POSTString = "json=";
		// Encoded, the body starts json=%7B%22username%22%3A… because {, " and : become %7B, %22
		// and %3A.
		String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\" }";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}

}
