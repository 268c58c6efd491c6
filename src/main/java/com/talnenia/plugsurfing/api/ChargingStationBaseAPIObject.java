package com.talnenia.plugsurfing.api;

import android.annotation.SuppressLint;
import android.util.Log;

import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.global.ChargingStationManager;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.jsonparser.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class ChargingStationBaseAPIObject extends APIObject {
	
	
	/** @param filterString the filters selected by the user formated as JSON string-array for the POST call
	 */
	public ChargingStationBaseAPIObject(String filterString, double latitude, double longitude, double radius) {
		super();
		String existingIDs = appendExistingChargingStationIDs();
		requestURL = "https://novofleet.plugsurfing.com/api/3.1/stations";
		hasPOSTData = true;
		String geoData = "{\"latitude\":" + latitude + ", \"longitude\":" + longitude + ", \"radius\":" + radius + "}";
		POSTString = "json=";
		String parsedString = "{\"geoData\":"+geoData+",\"filters\":"+filterString+",\"exclude\":["+existingIDs+"]}";
		try {
			POSTString = POSTString + URLEncoder.encode(parsedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding","The encoding type is not supported");
		}
		secureConnection = true;
		objectType = GlobalDefines.APIObjectType.APIObjectTypeErrorCode;
	}
	
	
	/** Collects the IDs of all chargingStations which are already contained in the chargingStationManager,
	 *	so the API can exclude them.
	 *	<p>
	 *	@return  all chargingStationIDs in the manager as a comma separated string, to be used as number-array for the API. 
	 *	*/
	private String appendExistingChargingStationIDs() {
		String excludeString = "";
		for (ChargingStation chargingStationObject : ChargingStationManager.getInstance().getAllChargingStations()) {
			excludeString += chargingStationObject.id + ",";
		}
		if (excludeString.length()>0) {
			excludeString = excludeString.substring(0, excludeString.length()-1);
		}
		return excludeString;
	}
	

    public int checkForCompleteJsonString(int generalStartingPosition, String jsonString) throws IOException, JSONException {
    	int index_beginOfStation;
    	String stringToCheck = jsonString.substring(generalStartingPosition);
    	index_beginOfStation = stringToCheck.indexOf("\"chargingStations\"");
    	int index_endOfStation = stringToCheck.indexOf("\"endOfBlock\":true");
    	
    	if (index_endOfStation != -1 ) {
    		// first we need the position where the JSON Block begins before we cut the string!
    		stringToCheck = stringToCheck.substring(index_beginOfStation-1, index_endOfStation-2)+"]}";
    		this.parseJson(stringToCheck);
    		generalStartingPosition += index_endOfStation+"\"endOfBlock\":true".length();
    	}  
    	return generalStartingPosition;
    }
	
	
	
	/** Parses a JSON formatted block of chargingStations and appends them to the chargingStationManager.
	 **/ 
	public void parseJson(String parseJson_string) throws IOException, JSONException{	
		JsonParser jsonParser = new JsonParser();
		CopyOnWriteArrayList <ChargingStation> chargingStations = jsonParser.parseChargingStationBaseObject(parseJson_string);	
		
		try {
			ChargingStationManager.getInstance().appendChargingStations(chargingStations);
		} catch (Exception e) {
			Log.e("Error","Couldn't parse chargingStations JSON array");
			e.printStackTrace();
		}
	}

}
