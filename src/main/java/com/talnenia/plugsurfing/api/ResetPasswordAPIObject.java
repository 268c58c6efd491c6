/*
 * Builds the password-reset request, whose body is a plain form field rather than a json= payload.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetPasswordAPIObject extends ErrorCodeAPIObject {
	
	
	public ResetPasswordAPIObject(String username) {
		super();
		requestURL = "https://www.plugsurfing.com/api-user/1.0/reset";
		try {
			POSTString = "username="+URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = false;
	}

}
