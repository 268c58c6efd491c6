/*
 * Polls the status of the user's stored charging sessions and, for each session the server reports
 * as ended, removes it from the local database and posts a notification that opens MainActivity.
 * onHandleIntent loads the sessions and requests the first one's status. taskCompletionResult then
 * handles each reply and requests the next session, so the requests run one after another, with
 * the counter field shared between the two methods. When no sessions are stored, the repeating
 * alarm that starts this service is cancelled.
 */
package com.talnenia.plugsurfing.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.StatusChargingAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.ActivityState;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.MainActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class CheckStatusService extends IntentService implements GlobalDefines.TaskDelegate
{
    public static final String FILEPATH = "filepath";
    public static final String RESULT_CONNECTOR_ID = "result_connector_id";
    public static final String RESULT_STATION_NAME = "result_station_name";
    public static final String FILENAME = "filename";
    public static final String URL = "urlpath";
    public static final String NOTIFICATION = "com.talnenia.plugsuring.service.receiver";
    /**
     * Static, so it keeps rising across service instances in the same process. Each notification's
     * PendingIntent therefore gets its own request code, and FLAG_UPDATE_CURRENT does not
     * overwrite the intent of an earlier notification.
     */
    private static int _uniqueRequestCode = 0;
    private int result = Activity.RESULT_CANCELED;
    /**
     * Reloaded on each intent, and read again when replies arrive. The counter field below indexes
     * into it, pointing at the session whose reply is awaited.
     */
    private ArrayList<ChargingSessionObject> chargingSessionObjectList;
    private int counter_tmp = 0;
    private int counter;
    private int list_end;

    /**
     * @param name Used to name the worker thread, important only for debugging.
     * @see IntentService(String)
     */
    public CheckStatusService(String name)
    {
        super(name);
    }


    public CheckStatusService()
    {
        // The system creates declared services through a public no-argument constructor, and the
        // name given here labels the IntentService worker thread.
        super("CheckStatusService");

        Log.e("service","CheckStatusService");
    }


    public void onCreate() {
        super.onCreate();
        Log.e("service","onCreate");
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("service","onStart");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("service","onHandleIntent");

        // Each run starts again from the first stored session.
        counter  = 0;

        // Sub-class of IntentService uses a worker thread to start each time this is executed

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);

        // These may be null if no login is saved; they are passed as they are into every status
        // request of this run.
        String savedUsername = sharedPref.getString("user-name", null);
        String savedPassword = sharedPref.getString("user-password", null);

        try {
            DatabaseCommands dbCommands = new DatabaseCommands(getApplicationContext());

            // Get the stored charging sessions of the user
            chargingSessionObjectList = dbCommands.getSessionData(savedUsername);

            list_end = chargingSessionObjectList.size();

            if(chargingSessionObjectList.size()>0) {
                // Only the first session is requested here; each later one is requested from
                // taskCompletionResult after the previous reply has been handled.
                StatusChargingAPIObject statusChargingApiObject = new StatusChargingAPIObject(savedUsername, savedPassword, chargingSessionObjectList.get(0).sessionId);
                APIManager apiManagerObject = new APIManager(statusChargingApiObject, this, getApplicationContext());
                apiManagerObject.execute();
            }else{
                // kill service here
                // Get the alarm manager service
                AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                // Create an intent to this service
                Intent alarmIntent = new Intent(getApplicationContext(), CheckStatusService.class);
                //Create an instance of PendingIntent which encapsulates the created Intent, with the
                //request code 0 that the alarm was set with (the notifications count _uniqueRequestCode up)
                PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);
                // cancel the loop
                am.cancel(pintent);
            }

        } catch (Exception e) {
            // If loading or sending fails here, no request goes out and the alarm is left
            // unchanged.
            e.printStackTrace();
        }

    }

    private void publishResults(String stationName, String id)
    {

        // For example, connector id "7" at station "Hub" gives "Id 7 <part 2 text> Hub <part 3
        // text>"; the id passed in is the session's connector id.
        String message = "Id "+id+" " + getString(R.string.dialog_charging_has_finished_part_2) + " "+stationName+" "+getString(R.string.dialog_charging_has_finished_part_3);
        int icon = R.drawable.ic_launcher;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, _uniqueRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        _uniqueRequestCode++;

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // In the vibration pattern the first value is a delay, and the values then alternate
        // between on and off, in milliseconds. The light blinks 500 ms on and 500 ms off.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setLights(Color.BLUE, 500, 500)
                .setContentText(message)
                .setAutoCancel(true)
                .setTicker(getString(R.string.app_name))
                .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentIntent(contentIntent);

        Notification notification = nBuilder.build();
        //add the additional flags
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The id comes from a generator seeded with the current time, so a new notification
        // normally sits beside earlier ones instead of replacing them.
        notificationManager.notify(new Random(System.currentTimeMillis()).nextInt(), notification);

    }

    @Override
    public void taskCompletionResult(Object resultObject, APIObject objectType) {

        JSONObject responseObject = null;

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);

        String savedUsername = sharedPref.getString("user-name", null);
        String savedPassword = sharedPref.getString("user-password", null);

        try {
            if(resultObject != null) {
                // A null result leaves responseObject null, so the next line throws and control
                // goes to the catch block, which moves on to the next session.
                responseObject = (JSONObject) resultObject;
            }

            // The error code is compared as text, and only "0" is handled as a usable session
            // status.
            String errorCode =  responseObject.getString("errorCode");

            if(errorCode.equals("0")) {

                JSONObject session =  responseObject.getJSONObject("session");

                JSONObject charging =  session.getJSONObject("charging");

                // Each getString or getJSONObject call throws if its key is missing, so a reply
                // without any one of these fields goes to the catch block and the stored session
                // is left as it is.
                String start = charging.getString("start");
                String end= charging.getString("end");

                JSONObject connector =  session.getJSONObject("connector");

                String idConnector = connector.getString("id");
                String nameConnector = connector.getString("name");
                String externalId = connector.getString("externalId");

                String cost =  session.getString("cost");

                JSONObject chargingStation =  session.getJSONObject("chargingStation");

                String idChargingStation = chargingStation.getString("id");
                String nameChargingStation = chargingStation.getString("name");

                String consumedEnergy = session.getString("consumedEnergy");
                String requestSent = session.getString("requestSent");

                // The nested "session" object inside "session" holds the session's own start and
                // end times.
                JSONObject innerSession = session.getJSONObject("session");

                String session_start = innerSession.getString("start");
                String session_end = innerSession.getString("end");

                Log.e("counter", ""+counter);

                // Only the in-memory copy is updated here; nothing writes these two values back to
                // the database.
                if(counter<chargingSessionObjectList.size()){
                    chargingSessionObjectList.get(counter).consumedEnergy = consumedEnergy;
                    chargingSessionObjectList.get(counter).connectorType = nameConnector;
                }

                // With org.json, a JSON null read through getString comes back as the text "null",
                // so both checks are needed to tell a running session from an ended one. An ended
                // session is deleted by session id and connector id, and then announced.
                if(session_end != null && !session_end.equals("null")) {
                    Log.e("databaseDelete", "deletingEntry");
                    DatabaseCommands dbActions = new DatabaseCommands(getApplicationContext());
                    dbActions.deleteChargingSession(chargingSessionObjectList.get(counter).sessionId, chargingSessionObjectList.get(counter).connectorId);
                    publishResults(chargingSessionObjectList.get(counter).chargingStationName, chargingSessionObjectList.get(counter).connectorId);
                }

                // With three stored sessions the counter goes 0, 1, 2. After the reply for index
                // 2, 2 < 2 fails and the chain stops.
                if(counter < (chargingSessionObjectList.size()-1)){
                    counter++;

                    Log.e("counter", ""+counter);

                    StatusChargingAPIObject statusChargingApiObject = new StatusChargingAPIObject(savedUsername, savedPassword, chargingSessionObjectList.get(counter).sessionId);
                    APIManager apiManagerObject = new APIManager(statusChargingApiObject, this, getApplicationContext());
                    apiManagerObject.execute();
                }

            } else {
                // A non-zero error code ends the chain. For example, if session 0's reply has
                // errorCode "3", sessions 1 and 2 are not checked during this run.
                result = Activity.RESULT_OK;

                if(!ActivityState.getInstance().isInFront()) {
                    long when = System.currentTimeMillis();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read is passed over, so the next stored session is still checked.
            if(chargingSessionObjectList != null && counter < (chargingSessionObjectList.size()-1)){
                counter++;
                new APIManager(new StatusChargingAPIObject(savedUsername, savedPassword, chargingSessionObjectList.get(counter).sessionId), this, getApplicationContext()).execute();
            }
        }



    }
}
