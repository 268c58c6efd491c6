/*
 * Holds the database file name and, for each table, its table and column names as string
 * constants. Each nested class implements BaseColumns, which adds the standard _ID and _COUNT
 * names. Several column names also appear as literals in the raw SQL of DatabaseCommands, such as
 * userName, paymentMethodUserNameForeignKey and serviceProvidersId. Renaming a constant alone
 * therefore leaves those queries unchanged.
 */
package com.talnenia.plugsurfing.database;

import android.provider.BaseColumns;

/**
 * This final class defines the contract of the whole database.
 *
 */
public final class DatabaseContract
{

	/**
	 * Not a table: NAME is the database file name, which doesDatabaseExist can resolve to a path
	 * on disk.
	 */
	public static abstract class Database implements BaseColumns
	{
		public static final String NAME = "PlugSurfingDatabase.db";
	}
	
	/**
	 * Rows are looked up by NAME, and NAME, MAY_CHARGE, POINTS and EMAIL are read back into a
	 * UserObject.
	 */
	public static abstract class User implements BaseColumns
	{
		public static final String TABLE_NAME = "User";
		public static final String NAME = "userName";
		public static final String HASHED_PASSWORD = "userHashedPassword";
		public static final String PAYMENT_METHODS = "userPaymentMethods";
		public static final String MAY_CHARGE = "userMayCharge";
		public static final String POINTS = "userPoints";
		public static final String EMAIL = "userEmail";
	}
	
	public static abstract class PaymentMethods implements BaseColumns
	{
		public static final String TABLE_NAME = "PaymentMethods";
		/**
		 * getPaymentMethodsByUsername filters on this column by its literal name.
		 */
		public static final String USER_NAME = "paymentMethodUserNameForeignKey";
		public static final String NUMBER = "paymentMethodNumber";
		public static final String METHOD = "paymentMethodMethod";
		public static final String REFERENCE = "paymentMethodReference";
		public static final String VALID = "paymentMethodValid";
		public static final String BANK = "paymentMethodBank";
		public static final String LOCATION = "paymentMethodLocation";
		public static final String NAME = "paymentMethodName";
	}
	
	/**
	 * getProviders maps a NAME to every matching ID. getProvidersById maps an ID back to a NAME,
	 * or returns an empty string if nothing matches.
	 */
	public static abstract class Providers implements BaseColumns
	{
		public static final String TABLE_NAME = "Providers";
		public static final String ID = "serviceProvidersId";
		public static final String NAME = "serviceProvidersName";
	}
	
	public static abstract class AppConfig implements BaseColumns
	{
		public static final String TABLE_NAME = "AppConfig";
		public static final String CONFIG_KEY = "configKey";
		public static final String CONFIG_VALUE = "configValue";
	}
	
	/**
	 * insertPreviousSessionsData deletes the rows whose USER_NAME matches before inserting the new
	 * list, so each user's history is replaced as a whole.
	 */
	public static abstract class PreviousChargingSessions implements BaseColumns
	{
		public static final String TABLE_NAME = "PreviousChargingSessions";
		public static final String USER_NAME = "previousChargingSessionsUserNameForeignKey";
		public static final String SESSION_ID = "sessionID";
		public static final String CHARGING_STATION_NAME = "chargingStationName";
		public static final String CHARGING_STATION_ADDRESS = "chargingStationAddress";
		public static final String DATE_START = "dateStart";
		public static final String DATE_END = "dateEnd";
		public static final String CHARGING_STATION_OPERATOR = "chargingStationOperator";
		public static final String CONNECTOR_NAME = "connectorName";
		public static final String CONNECTOR_TYPE = "connectorType";
		public static final String CONNECTOR_ID = "connectorID";
		public static final String COST = "cost";
		/**
		 * DateManager.getDateForString parses this value only when it is non-empty; start and end
		 * stay strings.
		 */
		public static final String DATE = "date";
		public static final String CITY = "city";
		/**
		 * The value is spelled consumed_enery, and any SQL must use that exact spelling.
		 */
		public static final String CONSUMED_ENERGY = "consumed_enery";
	}
	
	/**
	 * deleteChargingSession removes the rows that match both SESSION_ID and CONNECTOR_ID.
	 */
	public static abstract class ChargingSession implements BaseColumns
	{
		public static final String TABLE_NAME = "ChargingSession";
		public static final String USER_NAME = "currentChargingSessionUserNameForeignKey";
		public static final String SESSION_ID = "sessionID";
		public static final String CHARGING_STATION_NAME = "chargingStationName";
		public static final String CHARGING_STATION_ADDRESS = "chargingStationAddress";
		public static final String DATE_START = "dateStart";
		public static final String DATE_END = "dateEnd";
		public static final String CHARGING_STATION_OPERATOR = "chargingStationOperator";
		public static final String CONNECTOR_NAME = "connectorName";
		public static final String CONNECTOR_TYPE = "connectorType";
		public static final String CONNECTOR_ID = "connectorID";
		public static final String COST = "cost";
		public static final String APIID = "apiid";
		public static final String SPEED = "speed";
	}
	
	public static abstract class Plugs implements BaseColumns
	{
		/**
		 * The table is named Plugtypes, not Plugs; insertPlugtypes writes here.
		 */
		public static final String TABLE_NAME = "Plugtypes";
		public static final String PLUGTYPES = "plugtypes";
		public static final String SPEEDS = "speeds";
	}
	
}
