/*
 * Base for requests whose answer is read as a generic result. The constructor marks the request as
 * carrying POST data and sets the error-code object type, and each subclass calls super() before
 * setting its own URL and body.
 */
package com.talnenia.plugsurfing.api;

import android.annotation.SuppressLint;
import android.util.Log;

import com.talnenia.plugsurfing.global.GlobalDefines;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class ErrorCodeAPIObject extends APIObject {
	
		
	public ErrorCodeAPIObject() {
		super();
		objectType = GlobalDefines.APIObjectType.APIObjectTypeErrorCode;
		hasPOSTData = true;
	}	


	static Object parseResponse(String responseString) throws IOException, JSONException {
		Log.e("responseString in errorCodeAPIObject","\"\""+responseString);
		// Any body that is not a JSON object, such as OK or a JSON array, lands in the catch and
		// comes back as the raw String, so callers must check the result's type.
		Object resultObject = responseString;
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			resultObject = jsonObject;
		} catch (Exception e) {
			resultObject = responseString; 
		}
		return resultObject;
		
	}	
}
