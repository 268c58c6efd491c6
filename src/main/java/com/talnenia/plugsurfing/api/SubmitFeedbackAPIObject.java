/*
 * Builds the request that answers a feedback item. It sends credentials, feedbackId, a reply value
 * and a free-text reply as URL-encoded JSON.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SubmitFeedbackAPIObject extends ErrorCodeAPIObject {
	
	public SubmitFeedbackAPIObject(String username, String hashedPassword, String feedbackId, String replyValue, String replyText) {
		super();
		requestURL = "https://www.plugsurfing.com/api-app/3.1/submitFeedback";
		POSTString = "json=";
		// free text is quoted and escaped so it cannot break the JSON structure
		String parsedString = "{\"username\":\""+username+"\",\"hashedPassword\":\""+hashedPassword+"\",\"feedbackId\":\""+feedbackId+"\",\"replyValue\":\""+replyValue+"\",\"replyText\":"+JSONObject.quote(replyText)+"}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}
	
	
	
}
