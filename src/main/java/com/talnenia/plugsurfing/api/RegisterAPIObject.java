package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterAPIObject extends ErrorCodeAPIObject {

	public RegisterAPIObject(String username, String email, String password) {
		super();
		requestURL = "https://www.chargeapp.example/api-user/1.0/register";
		try {
			POSTString = "username=" + URLEncoder.encode(username, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}
		secureConnection = true;
	}
}
