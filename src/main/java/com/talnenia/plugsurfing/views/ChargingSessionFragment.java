package com.talnenia.plugsurfing.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.demo.service.app.CommonUtilities;
import com.talnenia.plugsurfing.adapters.ChargingSessionsCurrentAdapter;
import com.talnenia.plugsurfing.adapters.ChargingSessionsPreviousAdapter;
import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.StatusChargingAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Shows the user's current and previous charging sessions. The current sessions are checked with
 * the status API one after another, chained through taskCompletionResult.
 */
public class ChargingSessionFragment extends PlugsurfingFragment implements View.OnClickListener, GlobalDefines.TaskDelegate {
	
	// The buttons the view consists of
	private Button feedbackButton;
	private Button aboutButton;
	private Button imprintButton;
	private Button changePasswortButton;
	private Button logoutButton;
	
	// Counter for fetching the current chargings sessions data
	private int counter;
	
	// List for the current charging sessions
	private ArrayList<ChargingSessionObject> currentChargingSessionsObjectList;
	
	// List for the previous charging sessions
	private ArrayList<ChargingSessionObject> previousChargingSessionsObjectList;
	
	// Listview for the current charging sessions
	private ListView currentChargingSessionListview;
	
	// Adapter for the current charging session
	public ChargingSessionsCurrentAdapter chargingSessionsAdapter;
	
	// The view it self
	private View view;
	
	// The timertask and timer which are used to keep updating the view and the listview items
	private TimerTask updateTimerTask;
	private Timer updateTimer;
	
	private int list_end;
	public int counterForOnResume;
	// The status request whose reply the current round waits for.
	private APIObject statusRequest;
	
	/*
	 * Broadcastreceiver which listens for new messages. If a new message is received it calls updateSessions()
	 * in order to update the views contents. And it invalidates the current charging session listview.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
	        Log.e("mHandleMessageReceiver", "received: " + newMessage);
	        counterForOnResume = 1;
	    	try
	    	{
	    		if(currentChargingSessionListview != null)
				{
					currentChargingSessionListview.invalidate();
					currentChargingSessionListview.invalidateViews();
				}	
	    	}
	    	catch(Exception e1)
	    	{
	    		e1.printStackTrace();
	    	}
	        // updateSessions() calls checkStatus, so every broadcast starts a new round of status checks.
	        updateSessions();
	    }
	};

	public ChargingSessionFragment()
	{

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    counter = 0;
	    new ArrayList<ChargingSessionObject>();
	    new ChargingSessionObject();
	    
	    counterForOnResume = 0;
	}
	
	/*
	 * Lets a listview adapt its height based on its contents
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    // Sets the list's height to the sum of its measured rows plus the dividers between them.
	    // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)
	    {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    // The width uses UNSPECIFIED mode, so rows are not held to the list's width when measured.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    View listItem = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) 
	    {
	        // The previous row is passed back as convertView, so the adapter may reuse a single
	        // view for all measurements.
	        listItem = listAdapter.getView(i, listItem, listView);
	        if (i == 0)
	        {
	            // Only the first row gets layout params, since later rows may be that same reused
	            // view.
	            listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();

	}


	/*
	 * Timertask which updates the view contents and more specifically the listview items every 500 milliseconds
	 */
	public void timerMethod(final ChargingSessionsCurrentAdapter chargingSessionsAdapter) {
		
		// Each call builds a new task. It is scheduled only when no timer exists; otherwise the
		// running task keeps refreshing the adapter it was created with.
		updateTimerTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				Log.e("updateTimerRunning", "yes");
				// The task runs on the Timer's own thread, so adapter and view updates are posted
				// to the UI thread.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						Log.e("updateTimerRunning", "yes_sortof_inside");
						chargingSessionsAdapter.notifyDataSetChanged();
						
						if(currentChargingSessionListview != null)
						{
							currentChargingSessionListview.invalidateViews();
							currentChargingSessionListview.invalidate();
						}
						
						
						// The timer stops itself once the adapter has no rows; the next
						// fillListView starts it again.
						if(chargingSessionsAdapter.getCount() <= 0 && updateTimer != null)
						{
							updateTimer.cancel();
							Log.e("updateTimer", "cancelled count <= 0");
							updateTimer  = null;
							Log.e("updateTimerRunning", "no");
						}
						
					}
				});
			}
			
		};
		
		if(updateTimer == null)
		{
			updateTimer = new Timer();
			// Runs first at once, then every 500 ms.
			updateTimer.schedule(updateTimerTask, 0, 500);
		}
	}

	
	
	/*
	 * Called from within checkStatus() in order to fill the current and previous charging session listviews with data
	 */
	public void fillListView(ArrayList<ChargingSessionObject> chargingSessionsList, ArrayList<ChargingSessionObject> previousChargingSessionsList)
	{
		// view is the one from onCreateView, so this must run after it. Both adapters are rebuilt
		// on every call.
		ListView previousChargingSessionListview = (ListView) view.findViewById(R.id.previousChargingSessionsListview);
		
		
		currentChargingSessionListview = (ListView) view.findViewById(R.id.currentChargingSessionListview);
		
		ChargingSessionsPreviousAdapter chargingSessionsPreviousAdapter = new ChargingSessionsPreviousAdapter(getActivity(), previousChargingSessionsList);
		previousChargingSessionListview.setAdapter(chargingSessionsPreviousAdapter);
		
		previousChargingSessionListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		setListViewHeightBasedOnChildren(previousChargingSessionListview);
		
		
		chargingSessionsAdapter = new ChargingSessionsCurrentAdapter(getActivity(), chargingSessionsList);
		currentChargingSessionListview.setAdapter(chargingSessionsAdapter);
		
		currentChargingSessionListview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		setListViewHeightBasedOnChildren(currentChargingSessionListview);
		
		previousChargingSessionListview.invalidate();
		currentChargingSessionListview.invalidate();
		currentChargingSessionListview.invalidateViews();
		currentChargingSessionListview.postInvalidate();
		previousChargingSessionListview.postInvalidate();

		// Starts the refresh timer for the new adapter if no timer is running.
		timerMethod(chargingSessionsAdapter);

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.charging_session_fragment, container, false);
		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onPause()
	{	
		super.onPause();
		
		// The timer is set to null so that timerMethod can schedule a fresh one after the next
		// resume.
		if(updateTimer != null)
		{
			updateTimer.cancel();
			Log.e("updateTimer", "cancelled on onPause");
			updateTimer = null;
		}
		
		try
		{
			if(getActivity() != null)
			{
				// This pairs with the registration in onResume. An exception from unregistering is
				// caught.
				getActivity().unregisterReceiver(mHandleMessageReceiver);
				Log.e("ChargingSessionFragment", "receiver unregistered");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * JSON Request to get an update of the customer charging session states.
	 * The API is called for each session the customer is currently using, one after another.
	 */
	public void checkStatus()
	{	
		// onCreate(null) resets counter to 0 before a new round of status requests starts.
		onCreate(null);
		statusRequest = null;
		
		try 
		{
			Log.e("checkStatus","checkingStatusStart");
			
			// Get the saved mail and password for the currently signed on customer
			SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
			String savedUsername = sharedPref.getString("user-name", null);
			String savedPassword = sharedPref.getString("user-password", null);

			// Create a new instance of the DatabaseCommands class in order to access the database
			DatabaseCommands dbCommands = new DatabaseCommands(getActivity());
				
			// Get the sorted list of the previous charging sessions from the local db
			previousChargingSessionsObjectList = dbCommands.getPreviousSessionsDataByUsername(savedUsername);
			// Newest first, using FileComparator.
			Collections.sort(previousChargingSessionsObjectList, new FileComparator()); 


			// Get the list of the current charging sessions from the local db
			currentChargingSessionsObjectList = dbCommands.getSessionData(savedUsername);

			list_end = previousChargingSessionsObjectList.size();
			
			// If there are no sessions to be displayed the textview with the text should get a different text as well
			if(currentChargingSessionsObjectList.size() == 0)
			{
				TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
				textCurrentChargingSession.setText(getString(R.string.currentChargingSessionNoItems));
			}
			else
			{
				TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
				textCurrentChargingSession.setText(getString(R.string.currentChargingSession));
			}
			// If there are no sessions to be displayed the textview with the text should get a different text as well
			if(previousChargingSessionsObjectList.size() == 0)
			{
				TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.previousChargingSessionsTextView);
				textCurrentChargingSession.setText(getString(R.string.previousChargingSessionsNoItems));
			}
			else
			{
				TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.previousChargingSessionsTextView);
				textCurrentChargingSession.setText(getString(R.string.previousChargingSessions));
			}

			// Check whether there are any current charging sessions the customer is currently using or not
			if(currentChargingSessionsObjectList.size() > 0)
			{
				
				
				// Sending the Statuscharging request which one after another
					StatusChargingAPIObject statusChargingApiObject = new StatusChargingAPIObject(savedUsername , savedPassword, currentChargingSessionsObjectList.get(0).sessionId);
					// Passing this as delegate sends the reply to taskCompletionResult, which
					// continues the chain.
					APIManager apiManagerObject = new APIManager(statusChargingApiObject, this, getActivity());
					statusRequest = statusChargingApiObject;
					apiManagerObject.execute();
					// The dialog stays up until the last reply arrives or an exception hides it.
					showLoadingDialog(R.string.dialog_loading, false);	
			}
			else
			{
				DatabaseCommands dbActions = new DatabaseCommands(getActivity());
				// With no current sessions no request is sent, and the lists are filled straight
				// away.
				fillListView(dbActions.getSessionData(savedUsername), previousChargingSessionsObjectList);
			}
			Log.e("checkStatus", "checkingStatusEnd");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	    
	}
	
	@Override
	public void onResume()
	{	
		Log.e("this.onResume","onResume");
		
    	super.onResume();
    	try
    	{
    		if(getActivity() != null)
    		{
    			// The receiver listens for "DISPLAY_MESSAGE" broadcasts only between onResume and
    			// onPause.
    			getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
    			Log.e("ChargingSessionFragment", "receiver registered");
    		}
    	}
    	catch(Exception e1)
    	{
    		e1.printStackTrace();
    	}
	    
		// Every resume, including one triggered by a broadcast, starts a new status round.
		checkStatus();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Cancels the timer if onPause has not already done so.
		if(updateTimer != null)
		{
			updateTimer.cancel();
			Log.e("updateTimer", "cancelled on destroy");
			updateTimer = null;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
	}
	
	/*
	 * Called from within the broadcastreceiver in order to check whether the charging time for a session
	 * has ran out or not
	 */
	public void updateSessions()
	{  
    	checkStatus();
	}
	
	// Sorts the charging sessions by date, newest first
	public class FileComparator implements Comparator<ChargingSessionObject> 
	{
	     @Override
	     public int compare(ChargingSessionObject a, ChargingSessionObject b) 
	     {
	    	 // Compares b to a, so later dates come first.
	    	 return b.date.compareTo(a.date);
	     }
	}
	
	// Dialog showing the given text
    public void showAlertDialog(String text)
    {
    	// Create a new AlertDialogBuilder which is able to show us a dialog on the UI thread
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    	alertDialogBuilder.setTitle(getString(R.string.app_name));
    	
    	 // Set dialog message
        alertDialogBuilder
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok_button_text),new DialogInterface.OnClickListener()
            {
                // The dialog is not cancelable, so only this button closes it.
                public void onClick(DialogInterface dialog,int id) 
                {
                    dialog.dismiss();
                }
            });
 
        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // Show alert
        alertDialog.show();
        
    }

    // Callback function for receiving the results of the API calls
	@Override
	public void taskCompletionResult(Object jsonObject, APIObject apiCallType)
	{
		// A newer round has started since this request was sent: its reply no longer fits counter.
		if(apiCallType != statusRequest)
			return;
		try
		{	
			JSONObject jsonObjectAPICallResult = null;
			
			// The stored credentials are read again for the next request in the chain.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
			String savedUsername = sharedPref.getString("user-name", null);
			String savedPassword = sharedPref.getString("user-password", null);
			
			if(jsonObject != null)
			{
				jsonObjectAPICallResult = (JSONObject)jsonObject;
			}

			// If jsonObject is null this throws, and the catch below ends the round.
			String errorCode = jsonObjectAPICallResult.getString("errorCode");
			
			// No error occured while fetching data
			if(errorCode.equals("0"))
			{
				

				JSONObject sessionJsonObject = jsonObjectAPICallResult.getJSONObject("session");
				
				JSONObject chargingJsonObject = sessionJsonObject.getJSONObject("charging");
				String chargingStart = chargingJsonObject.getString("start");
				String chargingEnd = chargingJsonObject.getString("end");
				
				JSONObject connectorJsonObject = sessionJsonObject.getJSONObject("connector");
				String connectorId = connectorJsonObject.getString("id");
				String connectorType = connectorJsonObject.getString("name");
				String connectorExternalId = connectorJsonObject.getString("externalId");
				
				String cost = sessionJsonObject.getString("cost");
				
				JSONObject chargingStationJsonObject = sessionJsonObject.getJSONObject("chargingStation");
				String chrgStationId = chargingStationJsonObject.getString("id");
				String chrgStationName = chargingStationJsonObject.getString("name");
				
				String consumedEnergy = sessionJsonObject.getString("consumedEnergy");
				
				String requestSent = sessionJsonObject.getString("requestSent");
				
				
				JSONObject sessionJsonObjectInner = sessionJsonObject.getJSONObject("session");
				String sessionStart = sessionJsonObjectInner.getString("start");
				String sessionEnd = sessionJsonObjectInner.getString("end");
				
				// counter is the index of the session whose status reply this is. Requests go out
				// one at a time in list order, and checkStatus resets counter to 0 through
				// onCreate(null), so reply number n belongs to entry n.
				currentChargingSessionsObjectList.get(counter).consumedEnergy = consumedEnergy;
				currentChargingSessionsObjectList.get(counter).connectorType = connectorType;
				
				// An ended session is removed from the database. The in-memory list still holds
				// it, so counter and the size checks below are unaffected during this round.
				if(sessionEnd != null && !sessionEnd.equals("null"))
				{
					// Create a new instance of the DatabaseCommands class in order to access the database
					DatabaseCommands dbActions = new DatabaseCommands(getActivity());
					// Current charging session has ran out, so it shows a dialog to let the customer know that his charging has expired
					showAlertDialog(getString(R.string.dialog_charging_has_finished_part_1) + " " + currentChargingSessionsObjectList.get(counter).chargingStationName + " " + getString(R.string.dialog_charging_has_finished_part_2) + " " + currentChargingSessionsObjectList.get(counter).connectorId + " " + getString(R.string.dialog_charging_has_finished_part_3));
					
					dbActions.deleteChargingSession(currentChargingSessionsObjectList.get(counter).sessionId, currentChargingSessionsObjectList.get(counter).connectorId);
					
				}
				
				// Call statuscharging request to check if the currently active charging sessions have ran out or not
				if(counter < currentChargingSessionsObjectList.size()-1 )
				{
					counter++;
					
				
					StatusChargingAPIObject statusChargingApiObject = new StatusChargingAPIObject(savedUsername, savedPassword, currentChargingSessionsObjectList.get(counter).sessionId);
					APIManager apiManagerObject = new APIManager(statusChargingApiObject, this, getActivity());
					statusRequest = statusChargingApiObject;
					apiManagerObject.execute();
					
				}
				else
				{
					hideLoadingDialog();
					// Get all the current charging sessions from the local db in order to display them on the view
					DatabaseCommands dbActions = new DatabaseCommands(getActivity());
					// If there are no sessions to be displayed the textview with the text should get a different text as well
					if(currentChargingSessionsObjectList.size() == 0)
					{
						 TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
						 textCurrentChargingSession.setText(getString(R.string.currentChargingSessionNoItems));
					}
					else
					{
						 TextView textPreviousChargingSessions = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
						 textPreviousChargingSessions.setText(getString(R.string.currentChargingSession));
					}
					
					// The list is read again from the database, so sessions deleted during this
					// round no longer appear.
					fillListView(dbActions.getSessionData(savedUsername), previousChargingSessionsObjectList);
				}
				
			}
			else
			{
				// A reply with a non-zero errorCode still moves on to the next session, so one
				// failing session does not stop the checks of the rest.
				showToast(jsonObjectAPICallResult.getString("session"));
				// Call statuscharging request to check if the currently active charging sessions have ran out or not
				if(counter < currentChargingSessionsObjectList.size()-1 )
				{
					counter++;
					
				
					StatusChargingAPIObject statusChargingApiObject = new StatusChargingAPIObject(savedUsername, savedPassword, currentChargingSessionsObjectList.get(counter).sessionId);
					APIManager apiManagerObject = new APIManager(statusChargingApiObject, this, getActivity());
					statusRequest = statusChargingApiObject;
					apiManagerObject.execute();
					
				}
				else
				{
					hideLoadingDialog();
					// Get all the current charging sessions from the local db in order to display them on the view
					DatabaseCommands dbActions = new DatabaseCommands(getActivity());
					// If there are no sessions to be displayed the textview with the text should get a different text as well
					if(currentChargingSessionsObjectList.size() == 0)
					{
						 TextView textCurrentChargingSession = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
						 textCurrentChargingSession.setText(getString(R.string.currentChargingSessionNoItems));
					}
					else
					{
						 TextView textPreviousChargingSessions = (TextView) view.findViewById(R.id.currentChargingSessionTextview);
						 textPreviousChargingSessions.setText(getString(R.string.currentChargingSession));
					}
					
					fillListView(dbActions.getSessionData(savedUsername), previousChargingSessionsObjectList);
				}
			}
		} 
		catch (Exception e) 
		{
			// A reply that can't be read is passed over: the next session is checked, and after
			// the last one the lists are filled.
			e.printStackTrace();
			hideLoadingDialog();
			if(getActivity() == null)
				return;
			SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
			if(counter < currentChargingSessionsObjectList.size()-1 )
			{
				counter++;
				statusRequest = new StatusChargingAPIObject(sharedPref.getString("user-name", null), sharedPref.getString("user-password", null), currentChargingSessionsObjectList.get(counter).sessionId);
				new APIManager(statusRequest, this, getActivity()).execute();
			}
			else
			{
				fillListView(new DatabaseCommands(getActivity()).getSessionData(sharedPref.getString("user-name", null)), previousChargingSessionsObjectList);
			}
		}
	}
}
