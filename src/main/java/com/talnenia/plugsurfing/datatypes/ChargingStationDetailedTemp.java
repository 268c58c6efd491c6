/*
 * Carries an alternate detailed station form with opening-time groups, a numeric id and postcode,
 * and a distance to the user.
 */
package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

public class ChargingStationDetailedTemp {
  public int id;
  public String lastDynamicChange;
  public Boolean isPayableWithPlugsurfing, isPlugsurfer;
  public String country, city, street, streetNumber, stationAvailability;
  /**
   * This Float stays null until set, unlike a primitive.
   */
  public Float distanceToUserPosition;
  /**
   * As an int, a postcode keeps no leading zeros, e.g. 01067 is held as 1067.
   */
  public int postcode;
  public ArrayList<String> paymentTypes = new ArrayList<String>();
  public ArrayList<ConnectorData> connectorDataList = new ArrayList<ConnectorData>();
  public ArrayList<DayTimeData> openingTimes = new ArrayList<DayTimeData>();
  public ArrayList<String> serviceProviders = new ArrayList<String>();
  public OperatorData operator;
}
