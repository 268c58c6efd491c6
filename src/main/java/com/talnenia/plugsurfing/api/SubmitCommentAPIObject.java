/*
 * Builds the request that posts a comment on a station. It sends credentials, stationId and the
 * comment as URL-encoded JSON.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SubmitCommentAPIObject extends ErrorCodeAPIObject {
	
	public SubmitCommentAPIObject(String username, String hashedPassword, String stationId, String commentText) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/submitComment";
		POSTString = "json=";
		// free text is quoted and escaped so it cannot break the JSON structure
		String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"stationId\":"+stationId+",\"commentText\":"+JSONObject.quote(commentText)+"}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}
	
	
	
}
