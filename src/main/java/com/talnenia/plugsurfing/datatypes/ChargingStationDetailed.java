/*
 * Carries the detailed view of one station: address, prices, operator, connectors, comments and
 * flags.
 */
package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

public class ChargingStationDetailed {
  public String id, name, openingTimes, country, city, street, postcode, streetNumber, hotline,
      totalChargingSessions, lastChargingSession, lastDynamicChange, errorCode;
  public int chargingPerKwh, chargingPerHour, parkingPerHour;
  public int starting;
  public ArrayList<String> paymentTypes = new ArrayList<String>();
  public ArrayList<ConnectorData> connectorData = new ArrayList<ConnectorData>();
  public ArrayList<String> serviceProviders = new ArrayList<String>();
  public ArrayList<UserComment> userCommentList = new ArrayList<UserComment>();
  public OperatorData operator;
  public PriceItems prices;
  /**
   * These Boolean wrappers start as null, so unboxing one before it is set throws a
   * NullPointerException; the int price fields default to 0 instead.
   */
  public Boolean isPayableWithPlugsurfing, isValidated, isPlugsurfer;
}
