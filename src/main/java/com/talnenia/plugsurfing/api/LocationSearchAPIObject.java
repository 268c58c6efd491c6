/*
 * Looks up a free-text place name with a geocoding web service off the UI thread and returns the
 * first match as a point plus bounding box. The constructor URL-encodes the search text and stores
 * the delegate. execute() runs doInBackground on a worker thread, which reads the whole response,
 * parses it and returns a LatLngBoundingbox or null. onPostExecute then passes that value to the
 * delegate on the UI thread.
 */
package com.talnenia.plugsurfing.api;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.talnenia.plugsurfing.datatypes.LatLngBoundingbox;
import com.talnenia.plugsurfing.global.GlobalDefines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchAPIObject extends AsyncTask<String, Integer, LatLngBoundingbox>{
    /**
     * The %s placeholder receives the already encoded search text; limit=1 asks for at most one
     * match, and the parsing below reads only element 0.
     */
    private final String urlString = "http://nominatim.openstreetmap.org/search?q=%s&limit=1&format=json&addressdetails=1";
    private String searchString;
    private GlobalDefines.TaskDelegate delegate;
    
    public LocationSearchAPIObject(String searchString, GlobalDefines.TaskDelegate delegate) {
        super();
        try {
            // URLEncoder applies form encoding, so "Berlin Mitte" becomes Berlin+Mitte before
            // String.format places it in the query.
            this.searchString = URLEncoder.encode(searchString, "UTF-8");
            this.delegate = delegate;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPostExecute(LatLngBoundingbox result){
        
        // With a null delegate the result is dropped; a failed or empty search reaches the
        // delegate as a null result.
        if (delegate != null) {
            delegate.taskCompletionResult(result, null);
        }
    }

    @Override
    protected LatLngBoundingbox doInBackground(String... params) {
        URL url;
        URLConnection urlConnection;
        BufferedReader bufferedReader = null;
        String inputLine;
        String resultOSM = new String();
        
        try {
            url = new URL(String.format(urlString, searchString ));
            urlConnection = url.openConnection();
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Lines are joined without separators, which does not change the JSON because newlines
            // are only whitespace there.
            while ((inputLine = bufferedReader.readLine()) != null) {
                resultOSM += inputLine;
            } 
            
            bufferedReader.close();
            
            // A response of ten characters or fewer counts as no result; an empty match list "[]"
            // has length 2, is skipped, and the method returns null.
            if (resultOSM.length() > 10) {
                JSONArray resultJSON = new JSONArray(resultOSM);
                JSONObject result = resultJSON.getJSONObject(0);
                
                double latitude = 0.0d;
                double longitude = 0.0d;
                // bounding box order: south, north, west, east
                double south = 0.0d;
                double north = 0.0d;
                double west = 0.0d;
                double east = 0.0d;
                
                if (result.has("lat")) {
                    latitude = result.getDouble("lat");
                }
                
                if (result.has("lon")) {
                    longitude = result.getDouble("lon");
                }
                
                if (result.has("boundingbox")) {
                    JSONArray boundingBox = result.getJSONArray("boundingbox");
                    south = boundingBox.getDouble(0);
                    north = boundingBox.getDouble(1);
                    west = boundingBox.getDouble(2);
                    east = boundingBox.getDouble(3);
                }
                
                // A point whose latitude or longitude is exactly zero, or missing and left at 0.0,
                // counts as not found, so the method falls through to return null.
                if (latitude != 0.0f && longitude != 0.0f) {
                	// LatLngBounds takes the south-west corner first and the north-east corner
                	// second, hence (south, west) then (north, east); with no boundingbox field
                	// all four values stay 0.
                	LatLngBounds bbox = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
                	LatLngBoundingbox locationAddressObject = new LatLngBoundingbox(latitude, longitude, bbox);
                    return locationAddressObject;
                    
                }
                
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader, and with it the connection's stream, is closed on every path.
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Reached after any caught exception or when no usable match was found.
        return null;
    } 
}
