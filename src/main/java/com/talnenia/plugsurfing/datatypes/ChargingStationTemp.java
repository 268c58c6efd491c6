/*
 * Mirrors ChargingStation with an int id and an extra distance field.
 */
package com.talnenia.plugsurfing.datatypes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class ChargingStationTemp {
    public int id;
    public String country, city, district, street,
            stationAvailability, description, name, nameSite, state, postcode;
    public double temporaryDistance;
    /**
     * temporaryDistance is a primitive that defaults to 0.0, while distanceToUserPosition is null
     * until assigned, so code must check it before unboxing.
     */
    public Float distanceToUserPosition;
    public Date lastDynamicChange;
    public boolean isPrivate = false;

    public ArrayList<String> accessTypes = new ArrayList<String>(),
            paymentTypes = new ArrayList<String>();

    public Provider provider;
    public ArrayList<Connector> connectorData = new ArrayList<Connector>();
    public LatLng geoData;
}
