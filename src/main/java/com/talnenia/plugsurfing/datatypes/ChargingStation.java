/*
 * Holds one charging station's address, status, provider, access and payment types, and connectors
 * as public fields.
 */
package com.talnenia.plugsurfing.datatypes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class ChargingStation {
    public String
            id,
            errorCode,
            name,
            description,
            nameSite,
            country,
            state,
            district,
            city,
            postcode,
            street,
            stationAvailability;
    public Date lastDynamicChange;

    public ArrayList<String>
            accessTypes = new ArrayList<String>(),
            paymentTypes = new ArrayList<String>();

    public Provider provider;
    /**
     * The list fields start as empty lists, so callers can add to them without null checks;
     * provider and geoData stay null until assigned.
     */
    public ArrayList<Connector> connectorData = new ArrayList<Connector>();
    public LatLng geoData;
    public boolean isPrivate = false;
    public double temporaryDistance;
}
