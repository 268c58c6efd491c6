package com.talnenia.plugsurfing.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChargingStationDetailAPIObject extends ErrorCodeAPIObject {

	public ChargingStationDetailAPIObject(String stationId) {
		super();
		requestURL = "https://www.chargeapp.example/api-app/3.1/stationDetail";
		POSTString = "json=";
		try {
			POSTString = POSTString + URLEncoder.encode("{\"stationId\":\"" + stationId + "\"}", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Unsupported Encoding", "The encoding type is not supported");
		}
		secureConnection = true;
	}
}
