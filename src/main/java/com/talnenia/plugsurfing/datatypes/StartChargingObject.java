package com.talnenia.plugsurfing.datatypes;

import java.util.ArrayList;

/**
 * Result of a start request. operator and connectorData are non-null right after construction; all
 * string fields start null. chargingSpeed stays text, e.g. "3.7".
 */
public class StartChargingObject {
  //	<?xml version="1.0" encoding="UTF-8"?>
//	<requestStart errorCode="Success">
//			<sessionId>1-1-ba981cf1-fac6-4b82-88b3-9e8d316a79bf</sessionId>
//			<ChargingStation id="2429820b-dd3a-4151-9f95-b920d4d4d530">
//			<Operator>
//			<Name>...</Name>
//			<Phone>...</Phone>
//			</Operator>
//			<Name>...</Name>
//			<Country>DE</Country>
//			<City>...</City>
//			<PostCode>...</PostCode>
//			<Street>...</Street>
//			<Connectors>
//			<Name>123</Name>
//			<Availability>unkown</Availability>
//			<ConnectorType>Schukosteckdose</ConnectorType>
//			<Speed>3.7</Speed>
//			</Connectors>
//			</ChargingStation>
//			</requestStart>
  public String sessionId, name, country, city, street, streetNumber, postcode, chargingSpeed, connectorId,
      message, errorCode, connectorType;
  public OperatorData operator = new OperatorData();
  public ArrayList<ConnectorData> connectorData = new ArrayList<ConnectorData>();
  public String id;
}
