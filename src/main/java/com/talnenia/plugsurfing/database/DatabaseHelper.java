package com.talnenia.plugsurfing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the local database through SQLiteOpenHelper. The stored schema version decides whether
 * onCreate, onUpgrade or onDowngrade runs when the database is first opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * Changing this value makes the next open run onUpgrade or onDowngrade. Both drop and recreate
   * tables, so the rows in those tables are lost.
   */
  public static final int DATABASE_VERSION = 5;
  public static final String DATABASE_NAME = "PlugSurfing.db";
  /**
   * Each type suffix starts with a space so it can be appended straight after a column name.
   */
  private static final String TEXT_TYPE = " TEXT";
  private static final String INT_TYPE = " INTEGER";
  private static final String DATE_TYPE = " DATETIME";
  private static final String BLOB_TYPE = " BLOB";
  private static final String COMMA_SEP = ",";
  private Context context;

  /**
   * Only stores the context. The file is not opened or created until a readable or writable
   * database is first requested.
   */
  public DatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }

  // Table User
  private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + "User" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "userName" + TEXT_TYPE + COMMA_SEP +
      "userHashedPassword" + TEXT_TYPE + COMMA_SEP +
      "userMayCharge" + INT_TYPE + COMMA_SEP +
      "userPaymentMethods" + TEXT_TYPE + COMMA_SEP +
      "userEmail" + TEXT_TYPE + COMMA_SEP +
      "userPoints" + TEXT_TYPE +
      " )";
  // Table ChargingSession
  private static final String SQL_CREATE_CHARGING_SESSION_TABLE = "CREATE TABLE IF NOT EXISTS " + "ChargingSession" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "chargingStationAddress" + TEXT_TYPE + COMMA_SEP +
      "chargingStationName" + TEXT_TYPE + COMMA_SEP +
      "chargingStationOperator" + TEXT_TYPE + COMMA_SEP +
      "connectorID" + TEXT_TYPE + COMMA_SEP +
      "connectorName" + TEXT_TYPE + COMMA_SEP +
      "connectorType" + TEXT_TYPE + COMMA_SEP +
      "dateEnd" + TEXT_TYPE + COMMA_SEP +
      "dateStart" + TEXT_TYPE + COMMA_SEP +
      "sessionID" + TEXT_TYPE + COMMA_SEP +
      "cost" + TEXT_TYPE + COMMA_SEP +
      "apiid" + TEXT_TYPE + COMMA_SEP +
      "speed" + TEXT_TYPE + COMMA_SEP +
      "currentChargingSessionUserNameForeignKey" + TEXT_TYPE + " REFERENCES " + "User" + "(" + "userName" + ")" +
      " )";

  // Table Providers
  private static final String SQL_CREATE_PROVIDERS_TABLE = "CREATE TABLE IF NOT EXISTS " + "Providers" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "serviceProvidersName" + TEXT_TYPE + COMMA_SEP +
      "serviceProvidersId" + TEXT_TYPE +
      " )";

  // Table PaymentMethods
  private static final String SQL_CREATE_PAYMENT_METHODS_TABLE = "CREATE TABLE IF NOT EXISTS " + "PaymentMethods" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "paymentMethodNumber" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodReference" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodMethod" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodValid" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodName" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodBank" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodLocation" + TEXT_TYPE + COMMA_SEP +
      "paymentMethodUserNameForeignKey" + " REFERENCES " + "User" + "(" + "userName" + ")" +
      " )";

  private static final String SQL_CREATE_PREVIOUS_CHARGING_SESSIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + "PreviousChargingSessions" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "chargingStationAddress" + TEXT_TYPE + COMMA_SEP +
      "chargingStationName" + TEXT_TYPE + COMMA_SEP +
      "chargingStationOperator" + TEXT_TYPE + COMMA_SEP +
      "connectorID" + TEXT_TYPE + COMMA_SEP +
      "connectorName" + TEXT_TYPE + COMMA_SEP +
      "connectorType" + TEXT_TYPE + COMMA_SEP +
      "dateEnd" + TEXT_TYPE + COMMA_SEP +
      "dateStart" + TEXT_TYPE + COMMA_SEP +
      "sessionID" + TEXT_TYPE + COMMA_SEP +
      "city" + TEXT_TYPE + COMMA_SEP +
      "cost" + TEXT_TYPE + COMMA_SEP +
      "date" + TEXT_TYPE + COMMA_SEP +
      "consumed_enery" + TEXT_TYPE + COMMA_SEP +
      "previousChargingSessionsUserNameForeignKey" + " REFERENCES " + "User" + "(" + "userName" + ")" +
      " )";

  // Table Plugtypes
  private static final String SQL_CREATE_PLUGTYPES_TABLE = "CREATE TABLE IF NOT EXISTS " + "Plugtypes" + " (" +
      "_id" + " INTEGER PRIMARY KEY," +
      "plugtypes" + TEXT_TYPE + COMMA_SEP +
      "speeds" + TEXT_TYPE +
      " )";

  /**
   * Runs when the file has no schema yet, and again from onUpgrade after the drops. Every
   * statement uses IF NOT EXISTS, so tables that still exist keep their rows and their old column
   * layout.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.e("onCreate", "onCreate");
    // Turns on foreign key enforcement for this connection before the tables that reference User
    // are created.
    db.execSQL("PRAGMA foreign_keys=ON;");
    db.execSQL(SQL_CREATE_USER_TABLE);
    db.execSQL(SQL_CREATE_CHARGING_SESSION_TABLE);
    db.execSQL(SQL_CREATE_PROVIDERS_TABLE);
    db.execSQL(SQL_CREATE_PAYMENT_METHODS_TABLE);
    db.execSQL(SQL_CREATE_PREVIOUS_CHARGING_SESSIONS_TABLE);
    db.execSQL(SQL_CREATE_PLUGTYPES_TABLE);
  }

  public void update() {

  }

  public void createDb(SQLiteDatabase db) {
    db.execSQL("PRAGMA foreign_keys=ON;");
  }

  /**
   * Drops four tables together with all their rows. ChargingSession is not in this list, so it
   * survives an upgrade, and onCreate leaves it unchanged.
   */
  public void deleteForUpgrade(SQLiteDatabase db) {
    db.execSQL("DROP TABLE " + "User");
    db.execSQL("DROP TABLE " + "PaymentMethods");
    db.execSQL("DROP TABLE " + "Providers");
    db.execSQL("DROP TABLE " + "PreviousChargingSessions");
  }


  /**
   * Any version change takes the same path: drop, then recreate with the current schema. The old
   * and new version numbers are ignored.
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVerision, int newVersion) {
    deleteForUpgrade(sqLiteDatabase);
    onCreate(sqLiteDatabase);
  }

  /**
   * Downgrades reuse the drop-and-recreate path. Without this override, SQLiteOpenHelper's default
   * throws on a downgrade.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }
}
