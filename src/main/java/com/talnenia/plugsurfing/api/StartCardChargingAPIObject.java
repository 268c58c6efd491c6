/*
 * Builds the card-based start-charging request from an EVSE id, an EVCO id and a PIN. It extends
 * APIObject directly, so the constructor sets hasPOSTData and objectType itself.
 */
package com.talnenia.plugsurfing.api;

import android.util.Log;

import com.talnenia.plugsurfing.global.GlobalDefines;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StartCardChargingAPIObject extends APIObject {
	
	public StartCardChargingAPIObject(String evseId, String evcoId, String pin) {
		super();
		requestURL = "https://novofleet.plugsurfing.com/api/3.1/startCharging";
		hasPOSTData = true;
		POSTString = "json=";
		// The regex \%2B matches the literal text %2B and the replacement \+ writes a plain plus,
		// so DE%2BX becomes DE+X before the whole body is encoded.
		String parsedString = "{\"evseId\": \"" + evseId.replaceAll("\\%2B", "\\+") + "\", \"evcoId\": \"" + evcoId + "\", \"pin\": \"" + pin + "\"}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
		objectType = GlobalDefines.APIObjectType.APIObjectTypeErrorCode;
	}
	
	
}
