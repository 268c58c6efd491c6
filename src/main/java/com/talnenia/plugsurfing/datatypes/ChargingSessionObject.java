package com.talnenia.plugsurfing.datatypes;

import java.util.Date;

/**
 * Holds one session from the status response shown below. Dates, energy and cost stay as text from
 * the XML; only date holds a parsed Date.
 */
public class ChargingSessionObject {
  /*
  <?xml version="1.0"?>
  <!--Status information from PlugSurfing cloud-->
  <Status>
    <!--List of available sessions-->
    <Sessions>
      <!--Name from charging station-->
      <SessionID>3-3-82c450c0-865a-4769-8a4f-b51619633e69</SessionID>
      <!--ID from the session at the operator-->
      <ChargingStationName>Farbgewitter</ChargingStationName>
      <!--Date+Time of the last dynamic change of this session-->
      <SessionStart>2015-02-10T12:09:18.175+0100</SessionStart>
      <!--enddate session-->
      <SessionEnd>2015-02-10T12:09:56.852+0100</SessionEnd>
      <!--Date of pickup-->
      <ChargingStart>2015-02-10T12:09:39.998+0100</ChargingStart>
      <!--Date of dropoff-->
      <ChargingEnd>2015-02-10T12:09:41.03+0100</ChargingEnd>
      <!--Total amount of energy consumed during the charging session-->
      <ConsumedEnergy unit="kWh">2.7</ConsumedEnergy>
      <!--Total costs of the energy consumed-->
      <Cost unit="EUR">5.4</Cost>
    </Sessions>
    <!--ErrorCode-->
    <ErrorCode>Success</ErrorCode>
  </Status>
   */
  public String chargingStationName, country, city, street, streetNumber, sessionStart, sessionEnd;
  public String apiId, speed, errorCode, sessionId, status, chargingEnd, connectorId, connectorType, dateString, chargingStart, consumedEnergy, cost;
  public Date date;

  /**
   * Sets ten fields only. country, street, streetNumber, apiId, speed, errorCode, status,
   * connectorId, connectorType and dateString stay null until assigned.
   */
  public ChargingSessionObject(final String chargingStationName, final String sessionId, final String chargingEnd, final String consumedEnergy,
                               final String sessionEnd, final String sessionStart,
                               final Date date, final String cost, final String city, final String chargingStart) {
    this.chargingStationName = chargingStationName;
    this.sessionId = sessionId;
    this.chargingEnd = chargingEnd;
    this.consumedEnergy = consumedEnergy;
    this.sessionEnd = sessionEnd;
    this.sessionStart = sessionStart;
    this.date = date;
    this.cost = cost;
    this.city = city;
    this.chargingStart = chargingStart;
  }

  /**
   * Leaves every field null, so the object can be filled one field at a time.
   */
  public ChargingSessionObject() {

  }
}
