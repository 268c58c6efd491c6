/*
 * Builds an HTTPS request that adds a card, putting the username, hashed password and encrypted
 * data into one JSON object sent URL-encoded as the json form field.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddCreditCardAPIObject extends ErrorCodeAPIObject
{
	public AddCreditCardAPIObject(String username, String hashedPassword, String data)
	{
		this.requestURL = "https://www.chargeapp.example/api-app/3.1/addCreditCard";

		// The JSON is URL-encoded, so a '+', '&' or '%' in any value reaches the server unchanged.

		POSTString = "json=";
		String parsedString = "{\"username\":\"" + username + "\",\"hashedPassword\":\"" + hashedPassword + "\","
				+ "\"encryptedData\":\"" + data + "\"}";
		try
		{
			// UTF-8 is supported on every Java platform, so in practice the catch never leaves
			// POSTString as just "json=".
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}

		secureConnection = true;

	}
}
