package com.talnenia.plugsurfing.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.Connector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the stations loaded from the server, all of them and those that pass the filter, and
 * tells the map of changes through local broadcasts.
 */
public class ChargingStationManager implements GlobalDefines.TaskDelegate {
	private static ChargingStationManager instance;

	/** The station load now running, so that the map can cancel it. */
	public APIManager apiManager;

	private Context context;
	private CopyOnWriteArrayList<ChargingStation> allChargingStations = new CopyOnWriteArrayList<ChargingStation>();
	private CopyOnWriteArrayList<ChargingStation> filteredChargingStations = new CopyOnWriteArrayList<ChargingStation>();
	private boolean filterActive, locationFilterActive;

	/** The charging speed classes that the filter's 1-based "speeds" ids stand for, in kW. */
	private static final double[] SPEEDS = { 0, 7.4, 11, 22, 43 };

	private ChargingStationManager() {
	}

	public static synchronized ChargingStationManager getInstance() {
		if (instance == null) {
			instance = new ChargingStationManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public CopyOnWriteArrayList<ChargingStation> getAllChargingStations() {
		return allChargingStations;
	}

	public void setAllChargingStations(CopyOnWriteArrayList<ChargingStation> stations) {
		allChargingStations = stations;
	}

	public CopyOnWriteArrayList<ChargingStation> getFilteredChargingStations() {
		return filteredChargingStations;
	}

	public void setFilteredChargingStations(CopyOnWriteArrayList<ChargingStation> stations) {
		filteredChargingStations = stations;
	}

	public void clearAllChargingStations() {
		allChargingStations.clear();
	}

	public void clearFilteredChargingStations() {
		filteredChargingStations.clear();
	}

	public boolean isFilterActive() {
		return filterActive;
	}

	public void setFilterActive(boolean value) {
		filterActive = value;
	}

	public boolean isLocationFilterActive() {
		return locationFilterActive;
	}

	public void setLocationFilterActive(boolean value) {
		locationFilterActive = value;
	}

	/** Adds the stations not yet held to both collections and tells the map. */
	public void appendChargingStations(List<ChargingStation> stations) {
		for (ChargingStation station : stations) {
			if (find(station.id) == null) {
				allChargingStations.add(station);
				filteredChargingStations.add(station);
			}
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("charging-station-collection-updated"));
	}

	public void setAvailabilityForChargingStation(String id, String availability) {
		ChargingStation station = find(id);
		if (station != null) {
			station.stationAvailability = availability;
		}
	}

	private ChargingStation find(String id) {
		for (ChargingStation station : allChargingStations) {
			if (station.id != null && station.id.equals(id)) {
				return station;
			}
		}
		return null;
	}

	/** Runs the station request; the map hears when it has finished. */
	public void startAPIManagerWithObject(APIObject object) {
		apiManager = new APIManager(object, this, context);
		apiManager.execute();
	}

	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("charging-station-collection-loading-finished"));
	}

	/**
	 * Keeps the stations that match the user's stored filter, the same JSON that the station
	 * requests send: "plugs" (connector names), "speeds" (ids of SPEEDS), "providers" (provider ids),
	 * "plugSurfingPayableApp" and "plugSurfingPayableRfid" (payment types APP and RFID).
	 */
	public CopyOnWriteArrayList<ChargingStation> filterChargingStations(CopyOnWriteArrayList<ChargingStation> stations) {
		SharedPreferences preferences = context.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
		JSONObject filter;
		try {
			filter = new JSONObject(preferences.getString(
					"completeFilterString" + preferences.getString("user-name", null), "{}"));
		} catch (JSONException e) {
			return stations;
		}
		CopyOnWriteArrayList<ChargingStation> result = new CopyOnWriteArrayList<ChargingStation>();
		for (ChargingStation station : stations) {
			if (matches(station, filter)) {
				result.add(station);
			}
		}
		return result;
	}

	private static boolean matches(ChargingStation station, JSONObject filter) {
		if (filter.has("plugSurfingPayableApp") && !station.paymentTypes.contains("APP"))
			return false;
		if (filter.has("plugSurfingPayableRfid") && !station.paymentTypes.contains("RFID"))
			return false;
		JSONArray providers = filter.optJSONArray("providers");
		if (providers != null && (station.provider == null || !contains(providers, String.valueOf(station.provider.id))))
			return false;
		JSONArray plugs = filter.optJSONArray("plugs");
		JSONArray speeds = filter.optJSONArray("speeds");
		for (Connector connector : station.connectorData) {
			if ((plugs == null || contains(plugs, connector.name))
					&& (speeds == null || contains(speeds, String.valueOf(speedId(connector.chargingSpeed)))))
				return true;
		}
		return plugs == null && speeds == null;
	}

	/** The 1-based id of the highest speed class that the connector reaches. */
	private static int speedId(String chargingSpeed) {
		double speed;
		try {
			speed = Double.parseDouble(chargingSpeed);
		} catch (Exception e) {
			speed = 0;
		}
		int id = 1;
		for (int i = 0; i < SPEEDS.length; i++) {
			if (speed >= SPEEDS[i])
				id = i + 1;
		}
		return id;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value))
				return true;
		}
		return false;
	}
}
