/*
 * Builds a photo-upload request. The constructor fills the inherited fields with the endpoint URL
 * and a POST body made of json= followed by the URL-encoded JSON object.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadImageAPIObject extends ErrorCodeAPIObject {

	
	public UploadImageAPIObject( String userName, String hashedPassword, String chargingStationId, String bitmapBase64Encoded)
	{
		
		super();	
		requestURL = "https://www.plugsurfing.com/api-app/3.1/uploadPhoto";
		POSTString = "json=";
				
		
		String tmpPost = "{\"username\":\"" + userName + "\",\"hashedPassword\":\"" + hashedPassword  + "\",\"chargingStationId\":\"" + chargingStationId + "\",\"imageData\":\"" + bitmapBase64Encoded + "\" }";
		
		// If UTF-8 is unsupported, the error is only logged and the body stays as the bare json=
		// prefix.
		try {
			POSTString += URLEncoder.encode(tmpPost,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		
		this.secureConnection = true;
	}
	
	
}
