/*
 * Pairs a map point with a LatLngBounds area.
 */
package com.talnenia.plugsurfing.datatypes;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class LatLngBoundingbox {
  public LatLngBounds boundingbox;
  public LatLng geoData;
  public LatLngBoundingbox(double latitude, double longitude, LatLngBounds boundingbox) {
    // LatLng clamps latitude to the range -90 to 90 and wraps longitude into -180 to 180, so a
    // longitude of 190 is stored as -170.
    this.geoData = new LatLng(latitude, longitude);
    this.boundingbox = boundingbox;
  }
}
