package com.talnenia.plugsurfing.datatypes;

/**
 * Holds name, www, phone and email as in the gisData element, plus an id. The sample's operator
 * block has no fields here.
 */
public class StopChargingObject {
/*
	<?xml version="1.0" encoding="UTF-8"?>
	<requestStart errorCode="Success">
		<sessionId>1-1-d38208c3-c0e6-4f91-af92-484c128ea045</sessionId>
				<ChargingStation id="41cbda58-e2dd-4b39-be92-8af0d23d83b1">
						<operator>
										<name>Ametcp</name>
										<phone>123</phone>
						</operator>
						<identificationNo>lllIllIllll</identificationNo>
						<gisData>
										<name>lllIllIllIllllllllI</name>
										<www>www http</www>
										<email>email@email.org</email>
						</gisData>
				</ChargingStation>
	</requestStart>
*/

    public String name, www, phone, email, id;

}
