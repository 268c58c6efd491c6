package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FilterResultAPIObject extends ErrorCodeAPIObject {
	
	/** @param filterString the filters selected by the user formated as JSON string-array for the POST call
	 */
	public FilterResultAPIObject(String filterString) {
		super();
		requestURL = "https://novofleet.plugsurfing.com/api/3.1/filterResults";
		POSTString = "json=";
		String parsedString = "{\"filters\":"+filterString+"}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
	}
}
