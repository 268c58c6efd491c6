/*
 * Calls the app's helpers directly, without screens: card and form checks in ValidationManager,
 * server dates in DateManager, JsonParser on hand-built server answers, the plug-type table in the
 * database, and the stored station filter in ChargingStationManager. The database test goes
 * through DatabaseCommands and reads back with DatabaseHelper, and the filter test writes the
 * filter into the "shared-preferences" file, where the manager reads it for the stored user name.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.database.DatabaseContract;
import com.talnenia.plugsurfing.database.DatabaseHelper;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.Connector;
import com.talnenia.plugsurfing.global.ChargingStationManager;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.DateManager;
import com.talnenia.plugsurfing.jsonparser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules that the forms, the dates and the station filter rest on. */
public class RulesTest extends AppTest {

	@Test
	public void cardFieldsFollowTheirRules() {
		// Spaces between digit groups are accepted.
		assertTrue(ValidationManager.isValidCardNumber("4111 1111 1111 1111"));
		// Changing the last digit of a valid number breaks the Luhn checksum.
		assertFalse("Luhn checksum", ValidationManager.isValidCardNumber("4111111111111112"));
		assertFalse("too short", ValidationManager.isValidCardNumber("42"));
		assertTrue(ValidationManager.isValidExpirationMonth("1") && ValidationManager.isValidExpirationMonth("12"));
		assertFalse(ValidationManager.isValidExpirationMonth("0") || ValidationManager.isValidExpirationMonth("13"));
		// The year comes from the clock, so the current year is accepted and the one before is
		// rejected in any year the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(ValidationManager.isValidExpirationYear(String.valueOf(year)));
		assertFalse("expired", ValidationManager.isValidExpirationYear(String.valueOf(year - 1)));
		assertFalse(ValidationManager.isValidCVC("12a"));
		// An address whose host part has no dot is rejected.
		assertFalse(ValidationManager.isValidEmail("name@host"));
		// Five characters are too short.
		assertFalse("too short", ValidationManager.isValidPassword("12345"));
	}

	@Test
	public void serverDatesAreReadAndUnreadableOnesGiveNull() {
		// "2026-12-01 18:40:00" reads as a date that formats to "01.12.2026" and "18:40".
		assertEquals("01.12.2026 18:40", DateManager.getShortDateString(DateManager.getDateForString("2026-12-01 18:40:00"))
				+ " " + DateManager.getTimeFromDate(DateManager.getDateForString("2026-12-01 18:40:00")));
		// Unreadable text gives null rather than throwing.
		assertNull(DateManager.getDateForString("yesterday"));
	}

	@Test
	public void answersParseToOneConnectorEachAndNoProviders() throws Exception {
		JsonParser parser = new JsonParser();
		JSONObject connector = new JSONObject().put("id", "1050").put("name", "Type2").put("chargingSpeed", 22)
				.put("availability", "AVAILABLE").put("lastChange", "").put("evseId", "DE*1").put("isAppStartable", true);
		JSONObject station = new JSONObject().put("id", "6").put("paymentTypes", new JSONArray()).put("street", "Uhlandstrasse")
				.put("connectorData", connector).put("operator", new JSONObject().put("name", "CityPower"))
				.put("city", "Berlin").put("country", "DE").put("streetNumber", "6").put("postcode", "10623");
		JSONObject started = new JSONObject().put("sessionId", "s-1").put("errorCode", "0").put("message", "started")
				.put("connectorId", "1050").put("chargingStation", station);
		// connectorData is a single object here, not an array, and still parses to exactly one
		// connector.
		assertEquals(1, parser.parseStartChargingSession(started).connectorData.size());
		// An empty serviceProviders object yields an empty names list.
		assertTrue(parser.parseProvider(new JSONObject().put("serviceProviders", new JSONObject())).names.isEmpty());
	}

	@Test
	public void plugTypesAreStoredInTheirOwnTable() {
		ContentValues plugs = new ContentValues();
		// Both columns hold JSON array text.
		plugs.put(DatabaseContract.Plugs.PLUGTYPES, "[\"Type2\"]");
		plugs.put(DatabaseContract.Plugs.SPEEDS, "[0,22]");
		new DatabaseCommands(RuntimeEnvironment.getApplication()).insertPlugtypes(plugs);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The row lands in the Plugs table, one entry, while the User table stays empty.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, DatabaseContract.Plugs.TABLE_NAME));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, DatabaseContract.User.TABLE_NAME));
		db.close();
	}

	/**
	 * A station at a fixed position with one connector of the given plug and speed and the given
	 * payment types.
	 */
	private static ChargingStation station(String id, String plug, String speed, String... payments) {
		ChargingStation station = new ChargingStation();
		station.id = id;
		station.geoData = new LatLng(52.5, 13.3);
		Connector connector = new Connector();
		connector.name = plug;
		connector.chargingSpeed = speed;
		station.connectorData.add(connector);
		station.paymentTypes.addAll(Arrays.asList(payments));
		return station;
	}

	@Test
	public void storedFilterKeepsOnlyMatchingStations() {
		CopyOnWriteArrayList<ChargingStation> stations = new CopyOnWriteArrayList<ChargingStation>(Arrays.asList(
				station("1", "Type2", "22", "APP"), station("2", "Type2", "3.7", "RFID"), station("3", "CHAdeMO", "50", "APP")));
		// The filter is stored under "completeFilterString" plus the user name; the line breaks in
		// its JSON must not matter. Only station 1 passes both plug and speed entries: station 2
		// has Type2 but speed 3.7, and station 3 has CHAdeMO.
		preferences().edit().putString("user-name", "driver")
				.putString("completeFilterStringdriver", "{ \n\"speeds\": \n [4,5],\"plugs\": [\"Type2\"]}").commit();
		assertEquals(Arrays.asList("1"), ids(ChargingStationManager.getInstance().filterChargingStations(stations)));
		// Replacing the filter with only the app-payment flag drops the plug and speed rules and
		// keeps the APP stations 1 and 3, but not the RFID-only station 2.
		preferences().edit().putString("completeFilterStringdriver", "{\"plugSurfingPayableApp\": 1}").commit();
		assertEquals(Arrays.asList("1", "3"), ids(ChargingStationManager.getInstance().filterChargingStations(stations)));
	}

	/**
	 * Ids in list order, so the assertions also check that filtering keeps the input order.
	 */
	private static java.util.List<String> ids(java.util.List<ChargingStation> stations) {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (ChargingStation station : stations)
			ids.add(station.id);
		return ids;
	}
}
