package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Checks a user name and password; the answer's "code" is 0 for a valid pair and carries the
 * "hashedPassword" that the later requests send.
 */
public class VerifyAPIObject extends ErrorCodeAPIObject {

	public VerifyAPIObject(String username, String password, String language) {
		super();
		requestURL = "https://www.chargeapp.example/api-user/1.0/verify";
		try {
			POSTString = "username=" + URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8") + "&language=" + URLEncoder.encode(language, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}
		secureConnection = true;
	}
}
