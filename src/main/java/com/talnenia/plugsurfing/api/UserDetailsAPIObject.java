/*
 * Builds a user-details request. The constructor sets the endpoint and a POST body of json=
 * followed by the URL-encoded JSON holding the username and hashed password; if encoding fails,
 * the error is only logged.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserDetailsAPIObject extends ErrorCodeAPIObject {

	
	public UserDetailsAPIObject( String userName, String hashedPassword)
	{
		
		super();	
		requestURL = "https://www.plugsurfing.com/api-app/3.1/userDetails";
		POSTString = "json=";
				
		
		String tmpPost = "{\"username\":\"" + userName + "\",\"hashedPassword\":\"" + hashedPassword  + "\" }";

		try {
			POSTString += URLEncoder.encode(tmpPost,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		
		this.secureConnection = true;
	}
	
	
}
