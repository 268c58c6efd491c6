/*
 * Builds an HTTPS request for the user's charging sessions, sending the username and hashed
 * password as JSON in the URL-encoded json form field.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChargingSessionsAPIObject extends ErrorCodeAPIObject
{
	public ChargingSessionsAPIObject(String username, String hashedPassword)
	{

		this.requestURL = "https://www.chargeapp.example/api-app/3.1/sessions";

		String temp;
		POSTString = "json=";

		// The values are placed into the JSON text exactly as given.
		temp = "{\"username\":\"" + username + "\",\"hashedPassword\":\"" + hashedPassword + "\" }";
		try
		{
			POSTString += URLEncoder.encode(temp, "UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}


		secureConnection = true;

	}
}
