/*
 * Turns server JSON responses into the app's data holder objects. Each public method takes one
 * response, as a JSONObject or, for the station list, a raw JSON string. It reads fixed keys with
 * org.json getters and copies them into a freshly built result. The methods share no state, so
 * they can be called in any order and on any instance. Most of them return null when a required
 * key is missing or has the wrong type, while optional keys are tested with has() first and get
 * defaults such as "---", "", null or the text "null".
 */
package com.talnenia.plugsurfing.jsonparser;

import android.content.ContentValues;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.ChargingStationDetailed;
import com.talnenia.plugsurfing.datatypes.ChargingStationImageObject;
import com.talnenia.plugsurfing.datatypes.Connector;
import com.talnenia.plugsurfing.datatypes.ConnectorData;
import com.talnenia.plugsurfing.datatypes.DirectEBanking;
import com.talnenia.plugsurfing.datatypes.FeedbackObject;
import com.talnenia.plugsurfing.datatypes.FilterObject;
import com.talnenia.plugsurfing.datatypes.OperatorData;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.datatypes.PlugsSet;
import com.talnenia.plugsurfing.datatypes.PriceItems;
import com.talnenia.plugsurfing.datatypes.Provider;
import com.talnenia.plugsurfing.datatypes.ProviderSet;
import com.talnenia.plugsurfing.datatypes.StartChargingObject;
import com.talnenia.plugsurfing.datatypes.UserObject;
import com.talnenia.plugsurfing.datatypes.UserPaymentMethod;
import com.talnenia.plugsurfing.global.ChargingStationManager;
import com.talnenia.plugsurfing.helpers.DateManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of parses; every result is built from
 * scratch inside the method that returns it.
 */
public class JsonParser {

	/**
	 * Returns the top-level "errorCode" as text; org.json's getString also turns a numeric 0 into
	 * "0". If the key is absent, the trace is printed and the initial null is returned, so callers
	 * must treat null as "no code".
	 */
	public String parseSubmitFeedback(JSONObject response) {

		String errorCode = null;

		try {
			errorCode = response.getString("errorCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return errorCode;
	}

	/**
	 * Builds a new ChargingStationDetailed and returns it without reading the response; the filled
	 * version comes from parseChargingStationDetailed.
	 */
	public ChargingStationDetailed parseChargingStationDetail(JSONObject response) {
		ChargingStationDetailed chaStat = new ChargingStationDetailed();
		return chaStat;
	}

	/**
	 * Builds the user and their payment methods from the "user" object. The username and password
	 * arguments are not read from JSON; they are copied into the UserObject as given. Any missing
	 * required key ("user", "mayCharge", "paymentMethods", "email", "points", or a card's
	 * "reference") throws, and the whole result becomes null rather than partial.
	 */
	public UserPaymentMethod parseUserDetails(JSONObject response, String username, String password) {
		UserPaymentMethod userPayment = new UserPaymentMethod();
		UserObject uObject = new UserObject();

		try {

			// Holds the json object "user"
			JSONObject user = response.getJSONObject("user");

			// Holds the "mayCharge" value
			Boolean mayCharge = user.getBoolean("mayCharge");

			// "mayCharge" as "1" / "0"
			String mayChargeDBinteger = "0";

			// mayCharge is kept twice: as the Boolean and as a "1"/"0" string, so true gives "1"
			// and false leaves "0".
			if (mayCharge == true) {
				mayChargeDBinteger = "1";
			}

			// Get all submitted payment method
			JSONArray paymentMethods = user.getJSONArray("paymentMethods");

			ArrayList<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();
			// One PaymentMethod is filled per entry and replaced right after it is added, so no
			// two list entries share an instance. An entry with neither "number" nor "account"
			// adds nothing, and the same untouched instance waits for the next entry.
			PaymentMethod pMethod = new PaymentMethod();

			// Holds the a JSONObject "paymentMethod" from the submitted array
			JSONObject value;
			// Parse each payment method, either a card ("number") or a bank
			// account ("account")
			for (int i = 0; i < paymentMethods.length(); i++) {

				value = paymentMethods.getJSONObject(i);

				// A card entry is marked by "number". Its "number" and "reference" are required,
				// while "method", "valid" and "name" fall back to "---" when absent.
				if (value.has("number")) {
					pMethod.number = value.getString("number");
					pMethod.reference = value.getString("reference");

					if (value.has("method") == true) {
						pMethod.method = value.getString("method");
					} else {
						pMethod.method = "---";
					}

					if (value.has("valid") == true) {
						pMethod.valid = value.getString("valid");
					} else {
						pMethod.valid = "---";
					}

					if (value.has("name") == true) {
						pMethod.name = value.getString("name");
					} else {
						pMethod.name = "---";
					}

					paymentMethodList.add(pMethod);
					pMethod = new PaymentMethod();

				} else if (value.has("account")) {

					// A bank-account entry stores its "account" in the same number field that
					// cards use, so callers see both kinds through one field.
					pMethod.number = value.getString("account");

					if (value.has("reference")) {
						pMethod.reference = value.getString("reference");
					} else {
						pMethod.reference = "---";
					}
					if (value.has("method")) {
						pMethod.method = value.getString("method");
					} else {
						pMethod.method = "---";
					}
					if (value.has("method")) {
						pMethod.method = value.getString("method");
					} else {
						pMethod.method = "---";
					}
					// "bank" wins over "bic". With neither, bank becomes the empty string rather
					// than the "---" used for the other optional fields.
					if (value.has("bank")) {
						pMethod.bank = value.getString("bank");
					} else if (value.has("bic")) {
						pMethod.bank = value.getString("bic");
					} else {
						pMethod.bank = "";
					}
					if (value.has("location")) {
						pMethod.location = value.getString("location");
					} else {
						pMethod.location = "---";
					}

					paymentMethodList.add(pMethod);
					pMethod = new PaymentMethod();
				}

			}

			// Read after the loop, so a missing email or points discards the payment methods
			// already parsed, because the catch returns null.
			String email = user.getString("email");
			String points = user.getString("points");

			uObject.email = email;
			uObject.points = points;
			uObject.mayChargeInt = mayChargeDBinteger;
			uObject.mayChargeBoolean = mayCharge;
			// The password argument is stored as given; nothing is hashed here.
			uObject.hashedPassword = password;
			uObject.username = username;

			userPayment.paymentMethodList = paymentMethodList;
			userPayment.user = uObject;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return userPayment;
	}

	
	/**
	 * Reads each element of "sessions" into a ChargingSessionObject, keeping array order. All nine
	 * text fields and "date" are required. A missing one, or any other exception including one
	 * from the date conversion, returns null instead of a partial list. An empty "sessions" array
	 * gives an empty list.
	 */
	public ArrayList<ChargingSessionObject> parseChargingSession(JSONObject response, String mUsername, String mPassword) {
		ArrayList<ChargingSessionObject> chargingSessions = new ArrayList<ChargingSessionObject>();
		ArrayList<ContentValues> sessionCvList = new ArrayList<ContentValues>();
		ContentValues sesCv = new ContentValues();
		
		try {

			JSONArray jArray = response.getJSONArray("sessions");
			
			for (int i = 0; i < jArray.length(); i++) {
				
				JSONObject session = jArray.getJSONObject(i);

				sessionCvList.add(sesCv);
				sesCv = new ContentValues();

				// The date is kept both raw in dateString and converted by DateManager. An empty
				// "date" skips the conversion, so date stays null while dateString holds "".
				String dateS = session.getString("date");
				Date date = null;
				if (dateS != null && dateS.length() > 0) {
					date = DateManager.getDateForString(dateS);
				}
				
				ChargingSessionObject chaSes = new ChargingSessionObject();
				chaSes.chargingStationName = session.getString("chargingStation");
				chaSes.sessionId = session.getString("sessionId");
				chaSes.chargingEnd = session.getString("chargingEnd");
				chaSes.consumedEnergy = session.getString("consumedEnergy");
				chaSes.sessionEnd = session.getString("sessionEnd");
				chaSes.sessionStart = session.getString("sessionStart");
				chaSes.cost = session.getString("cost");
				chaSes.city = session.getString("city");
				chaSes.chargingStart = session.getString("chargingStart");
				chaSes.date = date;
				chaSes.dateString = dateS;
				chargingSessions.add(chaSes);
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return chargingSessions;
	}

	/**
	 * Reads "serviceProviders" as an object whose keys are provider names and whose values are
	 * arrays of ids. The result flattens them into two parallel lists, so names.get(i) is the name
	 * for ids.get(i). For example, {"A":["1","2"],"B":["3"]} gives names [A, A, B] and ids [1, 2,
	 * 3].
	 */
	public ProviderSet parseProvider(JSONObject response) {
		Set<String> providerId_Stringset = new HashSet<String>();
		Set<String> providerKeystoreSet = new HashSet<String>();

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();

		ProviderSet provSet = null;

		try {
			JSONObject serviceProviders = response.getJSONObject("serviceProviders");
			JSONArray serviceProviderKeys = serviceProviders.names();
			// An empty object has no names: the set then holds no providers.
			if (serviceProviderKeys == null) {
				serviceProviderKeys = new JSONArray();
			}

			String key = serviceProviderKeys.optString(0);
			
			serviceProviders.opt(key);

			
			for (int j = 0; j < serviceProviderKeys.length(); j++) {

				if (serviceProviderKeys.getString(j).replaceAll("\\[", "").replaceAll("\\]", "").equals("SMS")) {
				}
				
				serviceProviderKeys.getString(j);
				// Each key's value must be an array; any other value throws, and the whole method
				// returns null.
				JSONArray idArray_1 = serviceProviders.getJSONArray(serviceProviderKeys.getString(j));

				for (int k = 0; k < idArray_1.length(); k++) {
					
					String idS = idArray_1.getString(k);
					ids.add(idArray_1.getString(k));
					// The name is added once per id, with square brackets stripped, so "[A]"
					// becomes "A". A key whose array is empty adds nothing to either list.
					names.add(serviceProviderKeys.getString(j).replaceAll("\\[", "").replaceAll("\\]", ""));
					providerId_Stringset.add(idArray_1.getString(k));
					providerKeystoreSet.add(idS);
				}
				
				serviceProviderKeys.getString(j).replaceAll("\\[", "").replaceAll("\\]", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// The set is built only after every key has been read, so a parse failure never yields a
		// partially filled ProviderSet.
		provSet = new ProviderSet();
		provSet.names = names;
		provSet.ids = ids;
		
		return provSet;
	}

	/**
	 * Both "speeds" and "plugTypes" are taken whole with getString, so a non-string value such as
	 * an array is stored as its JSON text rather than split into items. Either key missing returns
	 * null.
	 */
	public PlugsSet parsePlugtypes(JSONObject response) {
		String speeds;
		String plugtypes;
		PlugsSet plugsSet = null;
		
		try {
			
			speeds = response.getString("speeds");
			plugtypes = response.getString("plugTypes");
			
			plugsSet = new PlugsSet();
			plugsSet.speeds = speeds;
			plugsSet.plugtype = plugtypes;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return plugsSet;

	}

	/**
	 * A response without "feedback" is not an error: the object comes back with questionAvailable
	 * false and its other fields unset. "feedback" present but lacking "id", "type" or "question"
	 * returns null.
	 */
	public FeedbackObject parseGetFeedback(JSONObject response) {
		FeedbackObject feedbackObject = new FeedbackObject();
		
		try {
			if (response.has("feedback")) {
				JSONObject feedbackJsonObject = response.getJSONObject("feedback");
				
				feedbackObject.id = feedbackJsonObject.getString("id");
				feedbackObject.type = feedbackJsonObject.getString("type");
				feedbackObject.question = feedbackJsonObject.getString("question");
				feedbackObject.questionAvailable = true;
				
			}
			else {
				feedbackObject.questionAvailable = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return feedbackObject;
	}

	/**
	 * Reads the "chargingStation" object into a ChargingStationDetailed. "id", "paymentTypes",
	 * "lastDynamicChange" and the five address fields are required, and any of them missing
	 * returns null. "openingTimes", "hotline" and "name" default to null, the two session counters
	 * to "---", and "prices" is optional.
	 */
	public ChargingStationDetailed parseChargingStationDetailed(JSONObject response) {
		ArrayList<String> paymentTypesList;
		String openingTimes, hotline;
		ArrayList<ConnectorData> connectorDataList;
		ConnectorData connectorData;
		String totalChargingSessions, lastChargingSession, lastDynamicChange;
		String street, postcode, city, chaStatId, country, streetNumber, name;
		ChargingStationDetailed chaStatDeta = new ChargingStationDetailed();

		try {

			JSONObject chaStat = response.getJSONObject("chargingStation");

			chaStatId = chaStat.getString("id");

			JSONArray payment = chaStat.getJSONArray("paymentTypes");

			paymentTypesList = new ArrayList<String>();
			for (int i = 0; i < payment.length(); i++) {
				paymentTypesList.add(payment.getString(i));
			}

			// Prepare the data

			if (chaStat.has("openingTimes")) {
				openingTimes = chaStat.getString("openingTimes");
			} else {
				openingTimes = null;
			}

			if (chaStat.has("hotline")) {
				hotline = chaStat.getString("hotline");
			} else {
				hotline = null;
			}

			if (chaStat.has("name")) {
				name = chaStat.getString("name");
			} else {
				name = null;
			}

			// Store the connectoData in an array
			connectorDataList = new ArrayList<ConnectorData>();

			// Parse data of the ConnectorData array, falling back to a single
			// object
			try {
				// First tries "connectorData" as an array. The catch takes any exception, not only
				// a non-array value, so a bad field in one element also falls through to the
				// single-object path. That path's getJSONObject then fails on the array, and the
				// outer catch returns null.
				JSONArray connectorArray = chaStat.getJSONArray("connectorData");
				connectorData = new ConnectorData();
				for (int i = 0; i < connectorArray.length(); i++) {
					JSONObject connectorJson = connectorArray.getJSONObject(i);

					// A missing apiId becomes the four-letter text "null", not a Java null. The
					// single-object path below does not set apiId.
					if (connectorJson.has("apiId") == true) {
						connectorData.apiId = connectorJson.getString("apiId");
					} else {
						connectorData.apiId = "null";
					}

					connectorData.id = connectorJson.getString("id");
					connectorData.name = connectorJson.getString("name");

					// chargingSpeed is set only when the key exists and is not JSON null, whose
					// toString() is "null". getDouble also accepts numeric text, so "22" becomes
					// 22.0.
					if (connectorJson.has("chargingSpeed") && !connectorJson.get("chargingSpeed").toString().equals("null")) {
						connectorData.chargingSpeed = connectorJson.getDouble("chargingSpeed");
					}

					connectorData.availability = connectorJson.getString("availability");
					connectorData.lastChange = connectorJson.getString("lastChange");
					connectorData.evseId = connectorJson.getString("evseId");
					connectorData.isAppStartable = connectorJson.getBoolean("isAppStartable");
					connectorDataList.add(connectorData);
					// A fresh ConnectorData after each add keeps the list entries independent.
					connectorData = new ConnectorData();

				}

			} catch (Exception e) {

				e.printStackTrace();

				// The fallback treats "connectorData" as one object with the same required fields.
				// A failure here escapes to the outer catch, and the method returns null.
				JSONObject connectorJson = chaStat.getJSONObject("connectorData");
				connectorData = new ConnectorData();

				connectorData.id = connectorJson.getString("id");
				connectorData.name = connectorJson.getString("name");

				if (connectorJson.has("chargingSpeed") && !connectorJson.get("chargingSpeed").toString().equals("null")) {
					connectorData.chargingSpeed = connectorJson.getDouble("chargingSpeed");
				}

				connectorData.availability = connectorJson.getString("availability");
				connectorData.lastChange = connectorJson.getString("lastChange");
				connectorData.evseId = connectorJson.getString("evseId");
				connectorData.isAppStartable = connectorJson.getBoolean("isAppStartable");
				connectorDataList.add(connectorData);
				connectorData = new ConnectorData();

			}

			if (chaStat.has("totalChargingSessions")) {
				totalChargingSessions = chaStat.getString("totalChargingSessions");
			} else {
				totalChargingSessions = "---";
			}

			if (chaStat.has("lastChargingSession")) {
				lastChargingSession = chaStat.getString("lastChargingSession");
			} else {
				lastChargingSession = "---";
			}

			lastDynamicChange = chaStat.getString("lastDynamicChange");

			street = chaStat.getString("street");

			// getString returns JSON null as the text "null". Each address part is normalised to
			// "" so that text never shows up in an address.
			if (street.equals("null")) {
				street = "";
			}

			postcode = chaStat.getString("postcode");

			if (postcode.equals("null")) {
				postcode = "";
			}

			city = chaStat.getString("city");

			if (city.equals("null")) {
				city = "";
			}

			country = chaStat.getString("country");

			if (country.equals("null")) {
				country = "";
			}

			streetNumber = chaStat.getString("streetNumber");

			if (streetNumber.equals("null")) {
				streetNumber = "";
			}

			chaStatDeta.city = city;
			chaStatDeta.connectorData = connectorDataList;
			chaStatDeta.country = country;
			chaStatDeta.id = chaStatId;
			chaStatDeta.lastDynamicChange = lastDynamicChange;
			chaStatDeta.openingTimes = openingTimes;
			chaStatDeta.hotline = hotline;
			chaStatDeta.paymentTypes = paymentTypesList;
			chaStatDeta.postcode = postcode;
			chaStatDeta.street = street;
			chaStatDeta.streetNumber = streetNumber;
			chaStatDeta.totalChargingSessions = totalChargingSessions;
			chaStatDeta.lastChargingSession = lastChargingSession;
			chaStatDeta.name = name;
			
			// Prices have their own try: if any of the four price keys is missing, prices stays
			// unset but the station is still returned. priceItems is assigned only after all four
			// are read, so partly filled prices never reach the result.
			try {
				if (chaStat.has("prices")) {
					JSONObject priceObject = chaStat.getJSONObject("prices");
					PriceItems priceItems = new PriceItems();
					priceItems.start = priceObject.getString("start");
					priceItems.perKwh = priceObject.getString("perKwh");
					priceItems.perHourCharging = priceObject.getString("perHourCharging");
					priceItems.perHourParking = priceObject.getString("perHourParking");
					chaStatDeta.prices = priceItems;
				}
			} 
			catch (Exception e) {
			e.printStackTrace();
			}
			
			List<ChargingStation> chargingStationsList = ChargingStationManager.getInstance().getAllChargingStations();
			
			int counter;
			for (counter = 0; counter < chargingStationsList.size(); counter++) {
				
				if (chargingStationsList.get(counter).id == chaStatDeta.id) {
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return chaStatDeta;
	}

	/**
	 * Returns the key's value as text, or null after printing the trace when it is absent. It fits
	 * keys that may be missing, such as the operator's "phone".
	 */
	private String getDataForKey(JSONObject jObject, String key) {

		String data = null;

		try {
			data = jObject.getString(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * "sessionId", "errorCode" and "message" are always required. Only errorCode "0" goes on to
	 * parse the station; any other code, such as "3", returns early with just those three fields
	 * set. On the success path a missing station key returns null.
	 */
	public StartChargingObject parseStartChargingSession(JSONObject response) {
		StartChargingObject startChaObj = new StartChargingObject();

		try {

			startChaObj.sessionId = response.getString("sessionId");
			startChaObj.errorCode = response.getString("errorCode");
			startChaObj.message = response.getString("message");

			// connectorId is read only on success, so it stays unset for every non-zero code.
			if (startChaObj.errorCode.equals("0")) {
				startChaObj.connectorId = response.getString("connectorId");
			} else {
				return startChaObj;
			}

			JSONObject chaStat = response.getJSONObject("chargingStation");

			String chaStatId = chaStat.getString("id");

			JSONArray payment = chaStat.getJSONArray("paymentTypes");

			ArrayList<String> paymentTypesList = new ArrayList<String>();
			for (int i = 0; i < payment.length(); i++) {
				paymentTypesList.add(payment.getString(i));
			}

			String street = chaStat.getString("street");

			ArrayList<ConnectorData> connectorDataList = new ArrayList<ConnectorData>();
			ConnectorData connectorData;

			// Parse data of the ConnectorData array, falling back to a single
			// object

			try {
				// The same array-then-single-object connector parsing as the detailed parser, but
				// without apiId. Address fields here are not normalised, so a JSON null arrives as
				// the text "null".
				JSONArray connectorArray = chaStat.getJSONArray("connectorData");
				connectorData = new ConnectorData();
				for (int i = 0; i < connectorArray.length(); i++) {
					JSONObject connectorJson = connectorArray.getJSONObject(i);

					connectorData.id = connectorJson.getString("id");
					connectorData.name = connectorJson.getString("name");

					if (connectorJson.has("chargingSpeed") && !connectorJson.get("chargingSpeed").toString().equals("null")) {
						connectorData.chargingSpeed = connectorJson.getDouble("chargingSpeed");
					}

					connectorData.availability = connectorJson.getString("availability");
					connectorData.lastChange = connectorJson.getString("lastChange");
					connectorData.evseId = connectorJson.getString("evseId");
					connectorData.isAppStartable = connectorJson.getBoolean("isAppStartable");
					connectorDataList.add(connectorData);
					connectorData = new ConnectorData();

				}

			} catch (Exception e) {

				e.printStackTrace();

				JSONObject connectorJson = chaStat.getJSONObject("connectorData");
				connectorData = new ConnectorData();

				connectorData.id = connectorJson.getString("id");
				connectorData.name = connectorJson.getString("name");

				if (connectorJson.has("chargingSpeed") && !connectorJson.get("chargingSpeed").toString().equals("null")) {
					connectorData.chargingSpeed = connectorJson.getDouble("chargingSpeed");
				}

				connectorData.availability = connectorJson.getString("availability");
				connectorData.lastChange = connectorJson.getString("lastChange");
				connectorData.evseId = connectorJson.getString("evseId");
				connectorData.isAppStartable = connectorJson.getBoolean("isAppStartable");
				connectorDataList.add(connectorData);
				connectorData = new ConnectorData();

			}

			// Holds the "operator" object

			JSONObject operator = chaStat.getJSONObject("operator");

			// phone is optional and comes back null when absent, while the operator's name is
			// required.
			String phone = getDataForKey(operator, "phone");

			String name = operator.getString("name");

			OperatorData operatorData = new OperatorData();
			operatorData.name = name;

			operatorData.phone = phone;

			// Parse the rest of the JSON Object

			String city = chaStat.getString("city");

			String country = chaStat.getString("country");

			String streetNumber = chaStat.getString("streetNumber");

			String postcode = chaStat.getString("postcode");

			startChaObj.city = city;
			startChaObj.connectorData = connectorDataList;
			startChaObj.country = country;
			startChaObj.id = chaStatId;
			startChaObj.operator = operatorData;
			startChaObj.postcode = postcode;
			startChaObj.street = street;
			startChaObj.streetNumber = streetNumber;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return startChaObj;
	}

	/**
	 * Like parseSubmitFeedback, but it catches any exception and explicitly returns null on
	 * failure; the initial empty string is never returned.
	 */
	public String parseSubmitAppFeedback(JSONObject response) {
		String errorCode = new String();

		try {
			errorCode = response.getString("errorCode");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return errorCode;
	}

	/**
	 * Both "errorCode" and "url" are required. A response carrying only an errorCode yields null
	 * rather than an object holding the code.
	 */
	public ChargingStationImageObject parseChargingStationImage(JSONObject response) {
		ChargingStationImageObject chaStatImg = new ChargingStationImageObject();
		try {

			chaStatImg.errorCode = response.getString("errorCode");
			chaStatImg.url = response.getString("url");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return chaStatImg;
	}

	/**
	 * Returns "errorCode" as text, or null when it cannot be read.
	 */
	public String parseStopCharging(JSONObject response) {
		String errorCode = new String();
		try {
			errorCode = response.getString("errorCode");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return errorCode;
	}

	/**
	 * numberOfResults comes from "nrOfResults" as text. Either key missing returns null.
	 */
	public FilterObject parseFilterString(JSONObject response) {
		FilterObject filterObj = new FilterObject();

		try {
			filterObj.errorCode = response.getString("errorCode");
			filterObj.numberOfResults = response.getString("nrOfResults");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return filterObj;
	}

	/**
	 * Parses the raw string itself; invalid JSON or a missing "chargingStations" array is logged
	 * and returns null. Every station field is optional through has(), but a present field of the
	 * wrong type throws. That failure discards every station already parsed and returns null. The
	 * result is a CopyOnWriteArrayList, whose iterators work on a snapshot and tolerate concurrent
	 * changes.
	 */
	public CopyOnWriteArrayList<ChargingStation> parseChargingStationBaseObject(String json) {

		CopyOnWriteArrayList<ChargingStation> chargingStationArray = new CopyOnWriteArrayList<ChargingStation>();

		JSONObject currentObject = null;
		JSONArray array = null;
		ChargingStation newChargingStation = new ChargingStation();

		try {

			JSONObject finalObject = new JSONObject(json);
			array = finalObject.getJSONArray("chargingStations");

		} catch (Exception e) {
			Log.e("Error", "Couldn't parse chargingStations JSON array");
			e.printStackTrace();
			return null;
		}

		for (int i = 0; i < array.length(); i++) {

			try {
				currentObject = array.getJSONObject(i);

				// A fresh ChargingStation for each element keeps list entries distinct.
				newChargingStation = new ChargingStation();

				if (currentObject.has("id")) {
					newChargingStation.id = currentObject.getString("id");
				}

				if (currentObject.has("nameSite")) {
					newChargingStation.nameSite = currentObject.getString("nameSite");
				}

				if (currentObject.has("name")) {
					newChargingStation.name = currentObject.getString("name");
				}

				if (currentObject.has("street")) {
					newChargingStation.street = currentObject.getString("street");
				}

				if (currentObject.has("postcode")) {
					newChargingStation.postcode = currentObject.getString("postcode");
				}

				if (currentObject.has("city")) {
					newChargingStation.city = currentObject.getString("city");
				}

				if (currentObject.has("district")) {
					newChargingStation.district = currentObject.getString("district");
				}

				if (currentObject.has("state")) {
					newChargingStation.state = currentObject.getString("state");
				}

				if (currentObject.has("country")) {
					newChargingStation.country = currentObject.getString("country");
				}

				if (currentObject.has("stationAvailability")) {
					newChargingStation.stationAvailability = currentObject.getString("stationAvailability");
				}

				if (currentObject.has("description")) {
					newChargingStation.description = currentObject.getString("description");
				}

				// A non-boolean isPrivate is only logged and leaves the field as the constructor
				// set it; getBoolean also accepts the strings "true" and "false".
				if (currentObject.has("isPrivate")) {
					try {
						newChargingStation.isPrivate = currentObject.getBoolean("isPrivate");
					} catch (Exception e) {
						Log.e("Error", "isPrivate doesn't seem to be a boolean");
					}
				}

				if (currentObject.has("lastDynamicChange")) {
					String s = currentObject.getString("lastDynamicChange");

					// Expects the pattern "yyyy-MM-dd HH:mm:ss", read in the device's default time
					// zone. Text that does not parse is logged and leaves lastDynamicChange unset,
					// without failing the station.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = null;
					try {
						date = formatter.parse(s);
						newChargingStation.lastDynamicChange = date;
					} catch (ParseException e) {
						e.printStackTrace();
						Log.e("ChargingStation", "Date parsing exception");
					}

				}

				if (currentObject.has("geoData")) {
					// A missing coordinate defaults to 0, so a geoData with only latitude 52.5
					// gives LatLng(52.5, 0). LatLng clamps latitude to [-90, 90] and wraps
					// longitude into [-180, 180).
					double latitude = 0, longitude = 0;

					JSONObject geoDataObject = currentObject.getJSONObject("geoData");

					if (geoDataObject.has("latitude")) {
						latitude = geoDataObject.getDouble("latitude");
					}

					if (geoDataObject.has("longitude")) {
						longitude = geoDataObject.getDouble("longitude");
					}

					try {
						LatLng geoLatLng = new LatLng(latitude, longitude);
						newChargingStation.geoData = geoLatLng;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (currentObject.has("accessTypes")) {
					JSONArray acTypeA = currentObject.getJSONArray("accessTypes");
					for (int j = 0; j < acTypeA.length(); j++) {
						// Adds straight into the station's lists, so the ChargingStation
						// constructor must create accessTypes, paymentTypes and connectorData.
						// Otherwise the exception is caught below and the whole parse returns
						// null.
						newChargingStation.accessTypes.add(acTypeA.getString(j));
					}
				}

				if (currentObject.has("paymentTypes")) {
					JSONArray payTyArr = currentObject.getJSONArray("paymentTypes");

					for (int j = 0; j < payTyArr.length(); j++) {
						newChargingStation.paymentTypes.add(payTyArr.getString(j));
					}
				}

				// Parsing connectorData
				if (currentObject.has("connectorData")) {

					JSONArray connArr = currentObject.getJSONArray("connectorData");

					for (int j = 0; j < connArr.length(); j++) {
						Connector con = new Connector();

						JSONObject conDat = connArr.getJSONObject(j);

						if (conDat.has("id")) {
							// Connector ids are read with getInt here, unlike the string ids in
							// the detailed parsers. A non-numeric id throws and drops the whole
							// list.
							con.id = conDat.getInt("id");
						}
						if (conDat.has("name")) {
							con.name = conDat.getString("name");
						}
						if (conDat.has("voltage")) {
							con.voltage = conDat.getString("voltage");
						}
						if (conDat.has("ampere")) {
							con.ampere = conDat.getString("ampere");
						}
						if (conDat.has("availability")) {
							con.availability = conDat.getString("availability");
						}
						if (conDat.has("chargingSpeed")) {
							// chargingSpeed is kept as text in Connector, whereas ConnectorData
							// stores it as a double.
							con.chargingSpeed = conDat.getString("chargingSpeed");
						}

						newChargingStation.connectorData.add(con);

					}

				}

				// Parsing of Provider
				if (currentObject.has("provider")) {
					JSONObject provider = currentObject.getJSONObject("provider");
					Provider p = new Provider();
					if (provider.has("id")) {
						// Provider id also goes through getInt, so a non-numeric value fails the
						// whole parse.
						p.id = provider.getInt("id");
					}

					if (provider.has("name")) {
						p.name = provider.getString("name");
					}

					if (provider.has("email")) {
						p.email = provider.getString("email");
					}

					if (provider.has("www")) {
						p.www = provider.getString("www");
					}

					if (provider.has("phone")) {
						p.phone = provider.getString("phone");
					}

					newChargingStation.provider = p;

				}

				chargingStationArray.add(newChargingStation);

			} catch (Exception e) {
				// Returns null for the whole list, not just this station, and logs without a stack
				// trace.
				Log.e("Error", "Couldn't parse chargingStation JSON object");
				return null;
			}

		}

		return chargingStationArray;
	}

	/**
	 * Returns "errorCode" as text, or null when it is missing.
	 */
	public String parseRegisterAndroidDevice(JSONObject response) {
		String errorCode = new String();

		try {
			errorCode = response.getString("errorCode");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return errorCode;
	}

	/**
	 * "errorCode" and "url" are both required; either one missing returns null.
	 */
	public DirectEBanking parseDirectEBanking(JSONObject response) {
		DirectEBanking eBanking = new DirectEBanking();

		try {
			eBanking.errorCode = response.getString("errorCode");
			eBanking.url = response.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return eBanking;
	}

	/**
	 * Returns "errorCode" as text, or null when it cannot be read.
	 */
	public String parseUploadImage(JSONObject response) {
		String errorCode = new String();

		try {
			errorCode = response.getString("errorCode");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return errorCode;
	}

}
