package com.talnenia.plugsurfing.datatypes;

/**
 * One EVSE element. Unlike the other fields, chargingSpeed is held as a number, e.g. 7.6 from the
 * chargingspeed attribute.
 */
public class ConnectorData {

  //	<EVSE id="1aaebd37-1c1f-4a6b-946e-ab99b4b1eb70" evseId="AT*SPI*S00145*3*32" name="EVSE 2" lastChange="2015-03-01T11:01:04.612"
//      availability="Free">
//				<Services>
//				<Service id="6a4c42a4-a751-4d60-abc6-caac9d15512e" voltage="12" ampere="40"
//        chargingspeed="7.6" lastChange="2015-03-26T15:38:02.293">
//				<Active>true</Active>
//				<PaymentMethods></PaymentMethods>
//				</Service>
//				</Services>
//				<AppState isStartable="false" lastChange="2015-06-30T16:12:32.000">
//				<Message>De.Lit.3 and/or Controller is reported as BLOCKED</Message>
//				</AppState>
//		</EVSE>
  public double chargingSpeed;
  public String id, lastChange, apiId, name, availability, evseId;
  /**
   * Matches the isStartable attribute of AppState. Defaults to false when never set.
   */
  public boolean isAppStartable;
}
