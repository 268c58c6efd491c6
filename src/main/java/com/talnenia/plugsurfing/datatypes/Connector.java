package com.talnenia.plugsurfing.datatypes;

/**
 * One entry of the Connectors element below. Ampere, voltage and speed stay strings, e.g. "16",
 * "230" and "3.3", so callers must parse them before any arithmetic.
 */
public class Connector {
  public int id;
  public String name, chargingType, ampere, voltage, chargingSpeed, availability;

/*
	<Connectors>
	<!-- Connectorname from the operator @ """
				 this name is unique in each station-->
				 <Name>4f2fe017-6bc6-48ad-ba2e-10e92e67a645</Name>
								 <!-- Type of the charging connector @ """ socket or plug type-->
								 <ChargingType>schuko</ChargingType>
								 <!-- Ampere @ """ the max current from the connector-->
								 <Ampere>16</Ampere>
								 <!-- Voltage @ """ the voltage of the connector (e.g. ACÃ¢â‚¬â„¢30 Â Â±0,2 % = 230 V)-->
								 <Voltage>230</Voltage>
								 <!-- Max Speed @ """ connector max kw (eg 3.7)-->
								 <ChargingSpeed unit="kW">3.3</ChargingSpeed>
								 <!-- Status of the connector @ """"Available","Reserved","Charging","OutOfOrder","Unknown"-->
								 <Availability>Free</Availability>
	</Connectors>
*/
}
