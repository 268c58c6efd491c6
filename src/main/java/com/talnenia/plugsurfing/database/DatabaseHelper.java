package com.talnenia.plugsurfing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * SQLiteOpenHelper compares this with the version stored in the file: a stored 4 leads to
   * onUpgrade(db, 4, 5), and a stored 6 leads to onDowngrade(db, 6, 5), so raising this number
   * triggers the drop-and-recreate path.
   */
  public static final int DATABASE_VERSION = 5;
  public static final String DATABASE_NAME = "PlugSurfing.db";
  /**
   * Type suffixes start with a space so they can follow a column name directly, e.g. a column x
   * plus TEXT_TYPE yields "x TEXT"; COMMA_SEP goes between column definitions and is left off
   * after the last one.
   */
  private static final String TEXT_TYPE = " TEXT";
  private static final String INT_TYPE = " INTEGER";
  private static final String DATE_TYPE = " DATETIME";
  private static final String BLOB_TYPE = " BLOB";
  private static final String COMMA_SEP = ",";
  private Context context;

  public DatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }

  // Table User
  private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.User.TABLE_NAME + " (" +
      DatabaseContract.User._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.User.NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.User.HASHED_PASSWORD + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.User.MAY_CHARGE + INT_TYPE + COMMA_SEP +
      DatabaseContract.User.PAYMENT_METHODS + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.User.EMAIL + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.User.POINTS + TEXT_TYPE +
      " )";
  // Table ChargingSession
  private static final String SQL_CREATE_CHARGING_SESSION_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.ChargingSession.TABLE_NAME + " (" +
      DatabaseContract.ChargingSession._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.ChargingSession.CHARGING_STATION_ADDRESS + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.CHARGING_STATION_NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.CHARGING_STATION_OPERATOR + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.CONNECTOR_ID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.CONNECTOR_NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.CONNECTOR_TYPE + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.DATE_END + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.DATE_START + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.SESSION_ID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.COST + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.APIID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.SPEED + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.ChargingSession.USER_NAME + TEXT_TYPE + " REFERENCES " + DatabaseContract.User.TABLE_NAME + "(" + DatabaseContract.User.NAME + ")" +
      " )";

  // Table Providers
  private static final String SQL_CREATE_PROVIDERS_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.Providers.TABLE_NAME + " (" +
      DatabaseContract.Providers._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.Providers.NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.Providers.ID + TEXT_TYPE +
      " )";

  // Table PaymentMethods
  private static final String SQL_CREATE_PAYMENT_METHODS_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.PaymentMethods.TABLE_NAME + " (" +
      DatabaseContract.PaymentMethods._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.PaymentMethods.NUMBER + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.REFERENCE + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.METHOD + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.VALID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.BANK + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.LOCATION + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PaymentMethods.USER_NAME + " REFERENCES " + DatabaseContract.User.TABLE_NAME + "(" + DatabaseContract.User.NAME + ")" +
      " )";

  /**
   * Previous sessions repeat the charging-session columns without API id and speed, and add city,
   * date and consumed energy; the user-name column has only a REFERENCES clause and no declared
   * type, so SQLite gives it no type affinity.
   */
  private static final String SQL_CREATE_PREVIOUS_CHARGING_SESSIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.PreviousChargingSessions.TABLE_NAME + " (" +
      DatabaseContract.PreviousChargingSessions._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.PreviousChargingSessions.CHARGING_STATION_ADDRESS + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CHARGING_STATION_NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CHARGING_STATION_OPERATOR + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CONNECTOR_ID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CONNECTOR_NAME + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CONNECTOR_TYPE + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.DATE_END + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.DATE_START + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.SESSION_ID + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CITY + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.COST + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.DATE + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.CONSUMED_ENERGY + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.PreviousChargingSessions.USER_NAME + " REFERENCES " + DatabaseContract.User.TABLE_NAME + "(" + DatabaseContract.User.NAME + ")" +
      " )";

  // Table Plugtypes
  private static final String SQL_CREATE_PLUGTYPES_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseContract.Plugs.TABLE_NAME + " (" +
      DatabaseContract.Plugs._ID + " INTEGER PRIMARY KEY," +
      DatabaseContract.Plugs.PLUGTYPES + TEXT_TYPE + COMMA_SEP +
      DatabaseContract.Plugs.SPEEDS + TEXT_TYPE +
      " )";

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.e("onCreate", "onCreate");
    // SQLite keeps foreign-key enforcement as a per-connection setting that is not stored in the
    // database file, so it is not in force on later connections unless set again.
    db.execSQL("PRAGMA foreign_keys=ON;");
    // User is created first because it is the table the later REFERENCES clauses name; IF NOT
    // EXISTS turns each statement into a no-op for a table that already exists, which lets
    // onUpgrade rerun this method over the two tables it does not drop.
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
   * Drops the user, payment-method, provider and previous-session tables along with their data;
   * plain DROP TABLE without IF EXISTS throws an SQLException if a table is missing, and the
   * remaining drops then do not run.
   */
  public void deleteForUpgrade(SQLiteDatabase db) {
    db.execSQL("DROP TABLE " + DatabaseContract.User.TABLE_NAME);
    db.execSQL("DROP TABLE " + DatabaseContract.PaymentMethods.TABLE_NAME);
    db.execSQL("DROP TABLE " + DatabaseContract.Providers.TABLE_NAME);
    db.execSQL("DROP TABLE " + DatabaseContract.PreviousChargingSessions.TABLE_NAME);
  }


  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVerision, int newVersion) {
    // The version numbers are ignored, so every version change drops and rebuilds the same way;
    // going from 3 to 5, for example, loses stored users and payment methods rather than migrating
    // them.
    deleteForUpgrade(sqLiteDatabase);
    onCreate(sqLiteDatabase);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // SQLiteOpenHelper's own onDowngrade throws, so delegating here lets a file with a newer
    // version open by rebuilding instead of failing.
    onUpgrade(db, oldVersion, newVersion);
  }
}
