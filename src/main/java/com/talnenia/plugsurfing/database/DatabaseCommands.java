package com.talnenia.plugsurfing.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.datatypes.UserObject;
import com.talnenia.plugsurfing.helpers.DateManager;

import java.io.File;
import java.util.ArrayList;

/**
 * This class includes all necessary methods to interact with the database.
 * 
 */

public class DatabaseCommands {

	/**
	 * Each method reassigns this handle from dbHelper before use, so no open state carries over
	 * between calls.
	 */
	private SQLiteDatabase db;
	// Helper which handles the table manipulation
	private DatabaseHelper dbHelper;

	private Context context;

	/**
	 * This constructor initializes the DatabaseHelper.
	 * 
	 * @param context
	 */
	public DatabaseCommands( Context context )
	{
		dbHelper = new DatabaseHelper( context );
		this.context = context;
	}

	/**
	 * Inserts the user if it does not exist yet and replaces all stored
	 * payment methods with the given ones.
	 * 
	 * @param user
	 * @param userdata
	 * @param paymentMethods
	 */
	public void insertOrUpdateUser( String user, ContentValues userdata,
			ArrayList<ContentValues> paymentMethods )
	{
		// A new helper is built on every call rather than reusing the one from the constructor.
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		// Look up the current user in table User
		Cursor userCursor = db.rawQuery( "SELECT * FROM User WHERE userName=?",
				new String[] { String.valueOf( user ) } );
		try
		{
			if ( userCursor != null )
			{
				// An existing user row is left as it is; userdata is only written when no row with
				// this name exists.
				if ( userCursor.getCount() > 0 )
				{
					userCursor.moveToFirst();
					// One pass per matching row; each pass clears and refills the whole table, so
					// several matches end in the same state as one.
					do
					{
						// Removes the payment methods of every user, not only this one, so the
						// table holds just the list passed in.
						db.execSQL( "DELETE FROM PaymentMethods" );
						for ( int i = 0; i < paymentMethods.size(); i++ )
						{
							db.insert( DatabaseContract.PaymentMethods.TABLE_NAME, null,
									paymentMethods.get( i ) );
						}
					} while ( userCursor.moveToNext() );
				}
				else
				{
					// A new user is stored first, then the payment methods are replaced exactly as
					// in the branch above.
					db.insert( DatabaseContract.User.TABLE_NAME, null, userdata );
					db.execSQL( "DELETE FROM PaymentMethods" );
					for ( int i = 0; i < paymentMethods.size(); i++ )
					{
						db.insert( DatabaseContract.PaymentMethods.TABLE_NAME, null,
								paymentMethods.get( i ) );
					}
				}
			}
			userCursor.close();
			String selectAllUserdata = "SELECT p.*, u.* FROM User u, PaymentMethods p";
			userCursor = db.rawQuery( selectAllUserdata, null );
			userCursor.close();
		}
		catch ( Exception e )
		{
			// Errors are only printed, so db.close() below still runs; the caller cannot tell
			// whether the write happened.
			e.printStackTrace();
		}

		db.close();
	}
	
	public void insertPlugtypes ( ContentValues userdata )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();
		
		db.insert( DatabaseContract.Plugs.TABLE_NAME, null, userdata );

		db.close();
	}

	public void deleteProviders()
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();
		
		db.delete( DatabaseContract.Providers.TABLE_NAME, null, null );

		db.close();
	}
	
	/**
	 * Deletes all userdata, paymentMethods, providers and charging session data. This method should be called when the user logs out.
	 */
	public void deleteAllForLogout()
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();
		
		// Clears every row of these four tables for all users; the ChargingSession table is not
		// part of this cleanup.
		db.delete( DatabaseContract.User.TABLE_NAME, null, null );
		db.delete( DatabaseContract.PaymentMethods.TABLE_NAME, null, null );
		db.delete( DatabaseContract.Providers.TABLE_NAME, null, null );
		db.delete( DatabaseContract.PreviousChargingSessions.TABLE_NAME, null, null );
		
		// dumpCursor prints each table to standard output; after the deletes every dump should
		// show no rows.
		String selectAllUserdata = "SELECT * FROM User";
		Cursor userCursor = db.rawQuery( selectAllUserdata, null );
		DatabaseUtils.dumpCursor( userCursor );
		userCursor.close();
		
		String selectAllPayment = "SELECT * FROM PaymentMethods";
		Cursor paymentCursor = db.rawQuery( selectAllPayment, null );
		DatabaseUtils.dumpCursor( paymentCursor );
		paymentCursor.close();
		
		String selectProviders = "SELECT * FROM Providers";
		Cursor providersCursor = db.rawQuery( selectProviders, null );
		DatabaseUtils.dumpCursor( providersCursor );
		providersCursor.close();
		
		String selectPreviousChargingSessions = "SELECT * FROM PreviousChargingSessions";
		Cursor previousChargingSessionsCursor = db.rawQuery( selectPreviousChargingSessions, null );
		DatabaseUtils.dumpCursor( previousChargingSessionsCursor );
		previousChargingSessionsCursor.close();

		db.close();
	}

	/**
	 * This method inserts the list of providers.
	 * 
	 * @param providers
	 *            The content values for the provider.
	 */
	public void insertProviders( ContentValues providers )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		db.insert( DatabaseContract.Providers.TABLE_NAME, null,
				providers );
		Cursor selectedData = db.rawQuery( "SELECT * FROM Providers", null );
		selectedData.close();

		db.close();
	}

	/**
	 * This method insert the data of the session into the database.
	 * 
	 * @param session
	 *            The data of the session.
	 */
	public void insertSessionData(ContentValues session )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		db.insert( DatabaseContract.ChargingSession.TABLE_NAME, null,
				session );
		Cursor selectedData = db.rawQuery( "SELECT * FROM ChargingSession", null );
		selectedData.close();

		db.close();
	}
	
	
	public void insertPreviousSessionsData(ArrayList<ContentValues> previousSessions, String userName)
	{
		dbHelper = new DatabaseHelper( context );
		db = dbHelper.getWritableDatabase();
		// Only the given user's earlier sessions are replaced; rows stored for other user names
		// stay.
		db.delete( DatabaseContract.PreviousChargingSessions.TABLE_NAME, DatabaseContract.PreviousChargingSessions.USER_NAME + "=?", new String[] { String.valueOf( userName ) } );
		for ( int i = 0; i < previousSessions.size(); i++ )
		{
			db.insert( DatabaseContract.PreviousChargingSessions.TABLE_NAME, null,
					previousSessions.get( i ) );
		}
		Cursor selectedData = db.rawQuery( "SELECT * FROM PreviousChargingSessions", null );
		selectedData.close();
		db.close();
	}

	/**
	 * This method checks if the database exists on the device.
	 * 
	 * @param contextWrapper
	 * @param databaseName
	 * @return
	 */
	public boolean doesDatabaseExist( ContextWrapper contextWrapper,
			String databaseName )
	{
		// Checks only that the file exists at the app's database path; the file is not opened and
		// its tables are not checked.
		File dbFile = contextWrapper.getDatabasePath( databaseName );
		return dbFile.exists();
	}

	/**
	 * This method returns the provider IDs of all providers which have the name
	 * name.
	 * 
	 * @param name
	 *            The name of the provider.
	 * @return An array list of strings with all ids of providers which have the
	 *         given name.
	 */
	public ArrayList<String> getProviders( String name )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		ArrayList<String> providers = new ArrayList<String>();

		String cursorValue = new String();

		Cursor providersCursor = db
				.rawQuery(
						"SELECT serviceProvidersId FROM Providers WHERE serviceProvidersName=?",
						new String[] { String.valueOf( name ) } );

		providersCursor.moveToFirst();

		// The count test keeps the do-while from reading a row when no provider has this name; the
		// result is then an empty list.
		if ( providersCursor != null && providersCursor.getCount() > 0 )
		{
			do
			{
				int index = providersCursor
						.getColumnIndex( DatabaseContract.Providers.ID );
				// Several providers may share one name, so every matching id is collected.
				cursorValue = providersCursor.getString( index );
				providers.add( cursorValue );
			} while ( providersCursor.moveToNext() );
		}
		providersCursor.close();

		db.close();

		return providers;
	}

	/**
	 * This method returns all user data as a user object.
	 * 
	 * @param user
	 *            The username of the current user.
	 * @return The user object with all its data.
	 */
	public UserObject getUserdata( String user )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		// Returned even when no row matches; in that case none of the four fields below is set.
		UserObject userObject = new UserObject();
		Cursor userProvider = db.rawQuery( "SELECT * FROM User WHERE userName=?",
				new String[] { String.valueOf( user ) } );
		if ( userProvider != null )
		{
			userProvider.moveToFirst();
			if ( userProvider.getCount() > 0 )
			{
				userObject.username = userProvider
						.getString( userProvider
								.getColumnIndex( DatabaseContract.User.NAME ) );
				// The may-charge value is read as text, not as a number.
				userObject.mayChargeInt = userProvider.getString(
						userProvider.getColumnIndex( DatabaseContract.User.MAY_CHARGE ) );
				userObject.points = userProvider
						.getString( userProvider
								.getColumnIndex( DatabaseContract.User.POINTS ) );
				userObject.email = userProvider
						.getString( userProvider
								.getColumnIndex( DatabaseContract.User.EMAIL ) );
			}
			userProvider.close();
		}

		db.close();

		return userObject;
	}

	/**
	 * Retrieves all sessions of the current user.
	 * 
	 * @param user
	 *            The username of the current user.
	 * @return An array list of sessions.
	 */
	public ArrayList<ChargingSessionObject> getSessionData( String user )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		Cursor sessionCursor = db
				.rawQuery( "SELECT * FROM ChargingSession WHERE currentChargingSessionUserNameForeignKey=?",
						new String[] { String.valueOf( user ) } );
		// The object is replaced after each add, so the list entries never share one instance.
		ChargingSessionObject chargingSession = new ChargingSessionObject();
		ArrayList<ChargingSessionObject> sessions = new ArrayList<ChargingSessionObject>();

		sessionCursor.moveToFirst();

		// Without rows the do-while is skipped and an empty list is returned.
		if ( sessionCursor != null && sessionCursor.getCount() > 0 )
		{
			do
			{
				int index = sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.SESSION_ID );
				chargingSession.sessionId = sessionCursor.getString( index );
				chargingSession.chargingStationName = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.CHARGING_STATION_NAME ) );
				// For current sessions the station address column fills the city field.
				chargingSession.city = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.CHARGING_STATION_ADDRESS ) );
				chargingSession.chargingStart = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.DATE_START ) );
				chargingSession.chargingEnd = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.DATE_END ) );
				chargingSession.connectorType = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.CONNECTOR_NAME ) );
				chargingSession.connectorId = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.CONNECTOR_ID ) );
				chargingSession.cost = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.COST ) );
				chargingSession.apiId = sessionCursor.getString( sessionCursor
						.getColumnIndex( DatabaseContract.ChargingSession.APIID ) );
				chargingSession.speed = sessionCursor.getString( sessionCursor
				.getColumnIndex( DatabaseContract.ChargingSession.SPEED ) );

				sessions.add( chargingSession );
				chargingSession = new ChargingSessionObject();
			} while ( sessionCursor.moveToNext() );
		}
		sessionCursor.close();

		db.close();

		return sessions;
	}
	
	public ArrayList<ChargingSessionObject> getPreviousSessionsDataByUsername( String user )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		Cursor sessionCursor = db
				.rawQuery( "SELECT * FROM PreviousChargingSessions WHERE previousChargingSessionsUserNameForeignKey=?",
						new String[] { String.valueOf( user ) } );
		ChargingSessionObject chargingSession = new ChargingSessionObject();
		ArrayList<ChargingSessionObject> sessions = new ArrayList<ChargingSessionObject>();
		
		if ( sessionCursor != null )
		{
			sessionCursor.moveToFirst();
			if ( sessionCursor.getCount() > 0 )
			{
				do
				{
					int index = sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.SESSION_ID );
					chargingSession.sessionId = sessionCursor.getString( index );
					chargingSession.chargingStationName = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.CHARGING_STATION_NAME ) );
					// This table has its own city column, unlike ChargingSession, where the
					// address is used as the city.
					chargingSession.city = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.CITY ) );
					chargingSession.chargingStart = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.DATE_START ) );
					chargingSession.chargingEnd = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.DATE_END ) );
					chargingSession.connectorType = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.CONNECTOR_NAME ) );
					chargingSession.connectorId = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.CONNECTOR_ID ) );
					chargingSession.cost = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.COST ) );
					chargingSession.connectorId = sessionCursor.getString( sessionCursor
							.getColumnIndex( DatabaseContract.PreviousChargingSessions.CONNECTOR_ID ) );
					String date = sessionCursor.getString( sessionCursor.getColumnIndex( DatabaseContract.PreviousChargingSessions.DATE ) );
					// Null or empty date text leaves date unset instead of passing it to
					// DateManager.
					if ( date != null && date.length() > 0 )
					{
						chargingSession.date = DateManager.getDateForString( date );
					}
					
					sessions.add( chargingSession );
					chargingSession = new ChargingSessionObject();
				} while ( sessionCursor.moveToNext() );
			}
			sessionCursor.close();
		}
		
		db.close();

		return sessions;
	}

	/**
	 * Deletes the charging session with the respective session ID and connector ID
	 * from the database.
	 * 
	 * @param apiID
	 *            The Id of the session.
	 * @param connectorID
	 *            The connector id of the session.
	 */
	public void deleteChargingSession( String apiID, String connectorID )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		// apiID is matched against the sessionID column, not apiid; both the session and connector
		// id must match for a row to be removed.
		db.delete( DatabaseContract.ChargingSession.TABLE_NAME,
				DatabaseContract.ChargingSession.SESSION_ID + "=? AND "
						+ DatabaseContract.ChargingSession.CONNECTOR_ID + "=?",
				new String[] { String.valueOf( apiID ), String.valueOf( connectorID ) } );
		Cursor selectedData = db.rawQuery( "SELECT * FROM ChargingSession", null );
		selectedData.close();

		db.close();
	}

	/**
	 * This method retrieves a list of payment objects for an user by its
	 * username.
	 * 
	 * @param user
	 *            The username of the current user.
	 * @return An array list of payment objects.
	 */
	public ArrayList<PaymentMethod> getPaymentMethodsByUsername( String user )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		Cursor paymentCursor = db
				.rawQuery( "SELECT * FROM PaymentMethods WHERE paymentMethodUserNameForeignKey=?",
						new String[] { String.valueOf( user ) } );
		// Each row becomes its own PaymentMethod; the object is replaced after each add below.
		PaymentMethod paymentMethodObject = new PaymentMethod();
		ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();

		if ( paymentCursor != null )
		{
			paymentCursor.moveToFirst();
			if ( paymentCursor.getCount() > 0 )
			{
				do
				{
					paymentMethodObject.number = paymentCursor
							.getString( paymentCursor
									.getColumnIndex( DatabaseContract.PaymentMethods.NUMBER ) );
					paymentMethodObject.method = paymentCursor
							.getString( paymentCursor
									.getColumnIndex( DatabaseContract.PaymentMethods.METHOD ) );
					paymentMethodObject.reference = paymentCursor
							.getString( paymentCursor
									.getColumnIndex( DatabaseContract.PaymentMethods.REFERENCE ) );
					paymentMethodObject.valid = paymentCursor
							.getString( paymentCursor
									.getColumnIndex( DatabaseContract.PaymentMethods.VALID ) );
					paymentMethodObject.bank = paymentCursor
							.getString( paymentCursor
									.getColumnIndex( DatabaseContract.PaymentMethods.BANK ) );
					paymentMethodObject.location = paymentCursor.getString( paymentCursor
							.getColumnIndex( DatabaseContract.PaymentMethods.LOCATION ) );

					paymentMethods.add( paymentMethodObject );
					paymentMethodObject = new PaymentMethod();

				} while ( paymentCursor.moveToNext() );
			}
			paymentCursor.close();
		}
		db.close();

		return paymentMethods;
	}

	/**
	 * This method returns the name of a provider by its id.
	 * 
	 * @param id
	 * @return
	 */
	public String getProvidersById( String id )
	{
		dbHelper = new DatabaseHelper( context );

		db = dbHelper.getWritableDatabase();

		// Stays an empty string when no provider has this id.
		String name = new String();

		String sql = "SELECT serviceProvidersName FROM Providers WHERE serviceProvidersId=?";
		Cursor providers = db.rawQuery( sql, new String[] { String.valueOf( id ) } );

		Cursor cursor = db
				.rawQuery( "SELECT serviceProvidersId FROM Providers", null );

		providers.moveToFirst();

		// If several rows share the id, only the first one's name is used.
		if ( providers != null && providers.getCount() > 0 )
		{
			int index = providers.getColumnIndex( DatabaseContract.Providers.NAME );
			name = providers.getString( index );
		}
		providers.close();
		cursor.close();

		db.close();

		return name;
	}

	/**
	 * Opens the database for reading and closes it again without changing it.
	 * 
	 * @param userData
	 */
	public void insertOrUpdateUser( ContentValues userData )
	{

		// Uses whichever helper dbHelper holds at this point: the one from the constructor or the
		// one set by the last method that replaced it.
		db = dbHelper.getReadableDatabase();

		db.close();
	}

	/**
	 * Inserts values into the given table of the database.
	 * 
	 * @param TableName
	 *            The name of the table where the values should be stored.
	 * @param ContentValues
	 *            The content values which should be stored.
	 * @return Returns the row ID of the inserted row, or -1 on error.
	 */
	public long insertOrUpdateValues( String TableName,
			ContentValues ContentValues )
	{
		// Uses the current dbHelper rather than building a new one.
		db = dbHelper.getWritableDatabase();

		long rownum = db.insert( TableName, null, ContentValues );

		db.close();

		db = dbHelper.getReadableDatabase();

		// TableName is joined into the SQL text here, so it must be a plain table name such as a
		// TABLE_NAME constant.
		Cursor userCursor = db.rawQuery( "SELECT * FROM " + TableName, null );
		userCursor.close();

		db.close();

		return rownum;
	}

}
