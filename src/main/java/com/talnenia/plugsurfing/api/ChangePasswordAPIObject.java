/*
 * Builds an HTTPS form request that changes a password, sending the username, old password and new
 * password as three separately URL-encoded fields.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordAPIObject extends ErrorCodeAPIObject
{
	public ChangePasswordAPIObject(String username, String oldPassword, String newPassword)
	{

		this.requestURL = "https://www.chargeapp.example/api-user/1.0/change";

		try
		{
			// Each value is encoded on its own, so a space becomes "+" and an "&" becomes "%26"
			// inside it.
			POSTString = "username=" + URLEncoder.encode(username, "UTF-8") + "&oldPassword=" + URLEncoder.encode(oldPassword, "UTF-8")
					+ "&newPassword=" + URLEncoder.encode(newPassword, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}

		secureConnection = true;

	}
}
