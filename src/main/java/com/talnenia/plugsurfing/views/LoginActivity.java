/*
 * Runs the login screen and a chain of asynchronous requests whose results all return to
 * taskCompletionResult, which picks a branch by the class of the APIObject that was sent. On
 * creation it asks for plug types; on success it stores plug types and charging speeds in
 * preferences and opens MainActivity. A valid login sends a verify request, then user details,
 * then providers, then charging sessions, each started from the branch that handled the step
 * before it. The steps share the "shared-preferences" file, holding the user name and the hashed
 * password from the verify reply, and the serverErrorOccurred flag. Once that flag is set, later
 * callbacks skip their parsing.
 */
package com.talnenia.plugsurfing.views;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.ChargingSessionsAPIObject;
import com.talnenia.plugsurfing.api.PlugTypesAPIObject;
import com.talnenia.plugsurfing.api.ProvidersAPIObject;
import com.talnenia.plugsurfing.api.UserDetailsAPIObject;
import com.talnenia.plugsurfing.api.VerifyAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.datatypes.ProviderSet;
import com.talnenia.plugsurfing.datatypes.UserPaymentMethod;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.global.ValidationManager;
import com.talnenia.plugsurfing.helpers.PlugSurfingActivity;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to every APIManager as both context and delegate, so each response arrives in
 * taskCompletionResult on this instance.
 */
public class LoginActivity extends PlugSurfingActivity implements View.OnClickListener, GlobalDefines.TaskDelegate {
	private Button 			  registerButton;
	private Button 			  loginButton;
	private Button 			  lostPasswordButton;
	/**
	 * Used as a regular expression by convertStringToArray for both the speed list and the plug
	 * type text; changing it changes how both are split.
	 */
	public  static String     strSeparator = ",";
	private EditText 		  usernameTextfield;
	private EditText 		  passwordTextfield;
	private String   		  savedUsername; 
	/**
	 * Boxed flag that must be set before any callback unboxes it; when true at the start of a
	 * callback, that callback only re-marks the error and shows the default error toast.
	 */
	private Boolean 		  serverErrorOccurred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Set before any request is started, so the first unboxing in taskCompletionResult or
		// onClick never meets null.
		this.serverErrorOccurred = false;
		
		ActionBar actionBar = getActionBar();		
		actionBar.hide();

		usernameTextfield = (EditText) findViewById(R.id.usernameTextfield);
		passwordTextfield = (EditText) findViewById(R.id.passwordTextfield);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);
		lostPasswordButton = (Button) findViewById(R.id.lostPasswordButton);
		lostPasswordButton.setOnClickListener(this);
		
		// The plug types request runs on every creation of this screen. Its success branch opens
		// MainActivity whether or not anyone has logged in yet.
		final PlugTypesAPIObject plugTypesApiObject = new PlugTypesAPIObject();
		final APIManager apiManagerObject           = new APIManager(plugTypesApiObject, this, this);
		apiManagerObject.execute();
		// Shown after execute; the first statement of taskCompletionResult hides it again.
		showLoadingDialog(R.string.dialog_loading_plugtypes);
	}
	@Override
	public void onClick(View v) {
		// Hides the soft keyboard for whichever of the three buttons was pressed, before that
		// button's action runs.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow( v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
		switch(v.getId()) {
		case(R.id.loginButton):
			// Username is checked before password and only the first failure shows a toast; break
			// leaves the switch without contacting the server.
			if(!ValidationManager.isValidUsername(usernameTextfield.getText().toString())) { 
				showToast(R.string.toast_invalid_username);
				break;
			}
			if(!ValidationManager.isValidPassword(passwordTextfield.getText().toString())) {
				showToast(R.string.toast_invalid_password);
				break;
			}
			
			try {
				SharedPreferences sharedPref = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				// The typed name is committed first and then read back, so checkLogin gets the
				// stored value; with an empty field it would get the name stored earlier, or null
				// if none.
				if(usernameTextfield.getText().length() >0) { // one symbol at least
					editor.putString("user-name", usernameTextfield.getText().toString());
					editor.commit();
				}
				String username = sharedPref.getString("user-name", null);
				editor.commit();
				// Cleared before each attempt so that an error from an earlier callback does not
				// make the verify reply be skipped.
				this.serverErrorOccurred = false;
				checkLogin(username, passwordTextfield.getText().toString()); 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			break;
		case(R.id.registerButton):
			startActivity( new Intent(this, RegisterActivity.class));
			break;
		case(R.id.lostPasswordButton):
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so Back never returns to a
		// screen behind the login.
		moveTaskToBack(true);				
	}

	/**
	 * authenticates the given username/password
	 * @param username
	 * @param password
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	private void checkLogin(String username, String password) throws IOException, InterruptedException, ExecutionException, TimeoutException {
		// Returns right after starting the request; the reply comes to taskCompletionResult with a
		// VerifyAPIObject. The third argument is the device's two-letter language code, such as
		// "en".
		showLoadingDialog(R.string.dialog_verify_user);
		final VerifyAPIObject verifyObject = new VerifyAPIObject(username	, password, Locale.getDefault().getLanguage());
		final APIManager 	  apiManagerObject  = new APIManager(verifyObject, this, this);
		apiManagerObject.execute();

	}
	/**
	 * convert a string to an array
	 * @param str
	 * @return
	 */
	public static String[] convertStringToArray(String str){
	    // split treats the separator as a regex and keeps brackets on the outer parts:
	    // "[0,7.4,11,22,43]" gives "[0", "7.4", "11", "22", "43]", which callers then strip.
	    String[] arr = str.split(strSeparator);
	    return arr;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Callback method that handles task completion
	 * @param response
	 * @param objectType
	 */
	@Override
	public void taskCompletionResult(final Object response, APIObject objectType) {
		// Every branch that starts the next request shows its own dialog again, so one dialog is
		// visible per pending request.
		hideLoadingDialog();
		int result = -1;
		JSONObject responseObject = null;
		
		if(response != null) {
			try{
				// A response that is not a JSONObject is caught here, leaves responseObject null
				// and is treated like a missing response.
				responseObject = (JSONObject)response;
			} catch(Exception e) { e.printStackTrace(); } 
		}
		
		if(responseObject != null) { // response != null
			final SharedPreferences sharedPref = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			try {
				// Any JSONException thrown inside this block, for example a missing key read with
				// getString, reaches the outer catch and sets the error flag.
				if(!this.serverErrorOccurred) {
					if(objectType.getClass().equals(VerifyAPIObject.class)) {
						final JSONObject jsonObject_tmp = (JSONObject)response;
						// "code" wins over "errorCode"; with neither key result stays -1, which
						// takes the failure branch and, without a "response" text, shows the
						// bad-request toast.
						if(jsonObject_tmp.has("code")) {
							result = jsonObject_tmp.getInt("code");
						} else if(jsonObject_tmp.has("errorCode")) {
							result = jsonObject_tmp.getInt("errorCode");
						}
						// On success the logged-in flag, the name and the hashed password from the
						// reply are committed first, because later steps read them back from
						// preferences.
						if(Integer.valueOf(result)== 0) {
							editor = sharedPref.edit();
							String typedUsername = usernameTextfield.getText().toString(); 
							editor.putBoolean("user-is-logged-in", true);
							if(typedUsername.length()>0) {
								editor.putString("user-name", usernameTextfield.getText().toString());
							}
							editor.putString("user-password",responseObject.getString("hashedPassword"));
							editor.commit();
							final SharedPreferences sharedPref2 = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
							// The details request uses the hashed password from the reply, not the
							// typed one.
							final UserDetailsAPIObject userDetailsApiObject = new UserDetailsAPIObject(sharedPref2.getString("user-name", ""), responseObject.getString("hashedPassword"));
							final APIManager 		   apiManagerObject        = new APIManager(userDetailsApiObject, this, this);
							apiManagerObject.execute();
							showLoadingDialog(R.string.dialog_loading_userdetails);
						} else {
							// A rejected login clears the stored name and password and the
							// logged-in flag. A server "response" text is shown as it is;
							// otherwise code 2 maps to the invalid username or password toast and
							// any other code to the bad-request toast.
							editor = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE).edit();
							editor.putBoolean("user-is-logged-in", false);
							editor.remove("user-name");
							editor.remove("user-password");
							editor.commit();
							if(jsonObject_tmp.has("response")) {
								showToast(jsonObject_tmp.getString("response"));
							} else {
								int errorID;
								switch(Integer.valueOf(result)) {
								case 2: errorID = R.string.toast_verify_username_or_password_invalid;
																				 break;
																					
								default:						      				 errorID = R.string.toast_api_bad_request;
																					 break;
								}
								showToast(errorID);
							}
						}
					} // verify plugsurfing account
					// Plain if rather than else-if after the verify branch; the class checks
					// cannot both match, so only one branch runs per reply.
					if(objectType.getClass().equals(PlugTypesAPIObject.class)) { /* check plug types */
						try{
							// A missing "errorCode" throws JSONException, which counts as a server
							// error: the error toast shows and MainActivity opens.
							if(responseObject.getString("errorCode").equals("0")) {
								// Speeds are saved, and committed, before plug types;
								// savePlugTypes writes the same speed set again through the same
								// editor.
								saveChargingSpeeds(editor);
								savePlugTypes(responseObject, editor);
								startActivity(new Intent(this, MainActivity.class));
							} else { 
								showToast(R.string.toast_error_parsing);
								// The flag makes the end of this method show the default error
								// toast and open MainActivity as well.
								this.serverErrorOccurred = true;
							}
						}catch (JSONException e1) {
							e1.printStackTrace();
							this.serverErrorOccurred = true;
						}
					}
					else if(objectType.getClass().equals(UserDetailsAPIObject.class)) { /* parse user data and save them in the db */
						try{
							SharedPreferences savedUserData = getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
							// These are the values committed by the verify branch; the name also
							// becomes the foreign key of every payment method row.
							String savedUsername = savedUserData.getString("user-name", null);
							String savedPassword = savedUserData.getString("user-password", null);
							final JsonParser parser = new JsonParser();
							if(responseObject.getString("errorCode").equals("0")) {
								
								UserPaymentMethod userPaymentMethod = parser.parseUserDetails(responseObject, savedUsername, savedPassword);
								int mayChargeIntValue = 0;
								final Boolean mayChargeBoolValue = userPaymentMethod.user.mayChargeBoolean;
								// The database column takes 1 or 0, while preferences get the
								// Boolean itself.
								if(mayChargeBoolValue == true) { mayChargeIntValue = 1; }
								else                           { mayChargeIntValue = 0; }
								
								// PAYMENT METHOD TABLE VALUES
								ArrayList<ContentValues> paymentMethodsContentValuesList = new ArrayList<ContentValues>();
								ContentValues paymentMethodsContentValues = new ContentValues();
								final int numberOfItemsInList = userPaymentMethod.paymentMethodList.size();

								// A new ContentValues is made after each add so the list entries
								// do not share one object; with an empty list no payment rows are
								// sent.
								for(int i=0; i<numberOfItemsInList; i++) {
									paymentMethodsContentValues.put("paymentMethodNumber",    		 userPaymentMethod.paymentMethodList.get(i).number);
									paymentMethodsContentValues.put("paymentMethodReference", 		 userPaymentMethod.paymentMethodList.get(i).reference);
									paymentMethodsContentValues.put("paymentMethodMethod",    		 userPaymentMethod.paymentMethodList.get(i).method);
									paymentMethodsContentValues.put("paymentMethodValid",    		 userPaymentMethod.paymentMethodList.get(i).valid);
									paymentMethodsContentValues.put("paymentMethodName",    			 userPaymentMethod.paymentMethodList.get(i).name);
									paymentMethodsContentValues.put("paymentMethodBank",    			 userPaymentMethod.paymentMethodList.get(i).bank);
									paymentMethodsContentValues.put("paymentMethodLocation",   			 userPaymentMethod.paymentMethodList.get(i).location);
									paymentMethodsContentValues.put("paymentMethodUserNameForeignKey", savedUsername);
									paymentMethodsContentValuesList.add(paymentMethodsContentValues);
									paymentMethodsContentValues = new ContentValues();
									}
								final ContentValues userDataContentValues = new ContentValues();
								
								//USER TABLE VALUES 
								userDataContentValues.put("userName",	         savedUsername);
								userDataContentValues.put("userHashedPassword", savedPassword);
								userDataContentValues.put("userMayCharge",   	     mayChargeIntValue);
								
								editor = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE).edit();
								editor.putBoolean("user-may-charge", mayChargeBoolValue);
								editor.commit();
								
								userDataContentValues.put("userEmail",     	     userPaymentMethod.user.email);
								userDataContentValues.put("userPoints",             userPaymentMethod.user.points);							
								
								final DatabaseCommands dbActions = new DatabaseCommands(this);
								// User row and payment rows are written in one call before the
								// providers request starts.
								dbActions.insertOrUpdateUser(savedUsername, userDataContentValues, paymentMethodsContentValuesList);
								new APIManager(new ProvidersAPIObject(savedUsername, savedPassword), this, this).execute();
								showLoadingDialog(R.string.dialog_loading_plugtypes);
							}
							else { 
								showToast("Error while parsing");
								this.serverErrorOccurred = true;
							}
						} catch(Exception e) { 
							showToast("Error while parsing");
							e.printStackTrace();
						}
					
					} else if(objectType.getClass().equals(ProvidersAPIObject.class)) {
						hideLoadingDialog();
						showLoadingDialog(R.string.dialog_processing_data);
						final JsonParser parser = new JsonParser();
						try {
							if(responseObject.getString("errorCode").equals("0")) {
								final ProviderSet providers = parser.parseProvider(responseObject);
								final Set<String> serviceProvidersIdStringset   = new HashSet<String>();
								final Set<String> serviceProvidersStringset     = new HashSet<String>();
								final ContentValues serviceProvidersContentValues = new ContentValues();
								
								final DatabaseCommands dbActions = new DatabaseCommands(this);
								// Old providers are removed before inserting, so the table holds
								// only the providers of this reply. Names drive the loop and ids
								// are read at the same index, so there must be at least as many
								// ids as names.
								dbActions.deleteProviders();
								for(int i=0; i< providers.names.size(); i++) {
									serviceProvidersIdStringset.add(providers.ids.get(i)); 
									serviceProvidersStringset.add(providers.names.get(i));
									final String providerName = providers.names.get(i);  
									if(providerName.equals("SMS")) {
									}
									
									serviceProvidersContentValues.put("serviceProvidersId",  providers.ids.get(i));
									serviceProvidersContentValues.put("serviceProvidersName", providers.names.get(i));
									if(providerName.equals("SMS")) {
										
									}
									dbActions.insertProviders(serviceProvidersContentValues);
									// One ContentValues is reused for every row and cleared after
									// each insert so values from the previous provider do not
									// carry over.
									serviceProvidersContentValues.clear();
								}
								final SharedPreferences MyPreferences = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
								editor = MyPreferences.edit();
								// As a set, duplicate provider names are stored only once.
								editor.putStringSet("providersStringset", serviceProvidersStringset);
								editor.commit();
								final String savedPassword = MyPreferences.getString("user-password", null);
								final String savedUsername = MyPreferences.getString("user-name", null);
								// The stored name and hashed password are read back again to build
								// the charging sessions request, the last step of the chain.
								final ChargingSessionsAPIObject chargingSessionsAPIObject = new ChargingSessionsAPIObject(savedUsername, savedPassword);
								final APIManager 			    apiManagerObject        = new APIManager(chargingSessionsAPIObject, this, this);
								apiManagerObject.execute();
								hideLoadingDialog();
								showLoadingDialog(R.string.dialog_loading_chargingsessions);
							} else {
								showToast(R.string.toast_error_parsing);
								this.serverErrorOccurred = true;		
							}
						} catch(Exception e) 	{ 
							showToast("Error while parsing");
							e.printStackTrace();
						}
					} else if(objectType.getClass().equals(ChargingSessionsAPIObject.class)) {
						try{
							final JsonParser parser = new JsonParser();
							final SharedPreferences MyPreferences = getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
							final String savedPassword = MyPreferences.getString("user-password", null);
							final String savedUsername = MyPreferences.getString("user-name", null);
							// MainActivity is started before the reply is checked or parsed, so it
							// opens even when this reply carries an error; parsing and the
							// database write still run here afterward.
							startActivity(new Intent(this, MainActivity.class));
							if(responseObject.getString("errorCode").equals("0")) {
								
								final ArrayList<ChargingSessionObject> chargingSessionList = parser.parseChargingSession(responseObject, savedUsername, savedPassword);
								final ArrayList<ContentValues> chargingSessionContentValuesList = new ArrayList<ContentValues>();
								ContentValues  chargingSessionContentValues = new ContentValues();
								final DatabaseCommands dbCommands = new DatabaseCommands(this);
								final SharedPreferences SP= getSharedPreferences("shared-preferences",Context.MODE_PRIVATE);
								final String savedUsername2 = SP.getString("user-name", null);
								// Each session becomes one row tagged with the stored user name;
								// the whole list is handed to insertPreviousSessionsData together
								// with that name.
								for(int i=0; i<chargingSessionList.size(); i++) {
									chargingSessionContentValues.put("sessionID",			  chargingSessionList.get(i).sessionId);
									chargingSessionContentValues.put("chargingStationName",     chargingSessionList.get(i).chargingStationName);
									chargingSessionContentValues.put("dateStart",               chargingSessionList.get(i).sessionStart);
									chargingSessionContentValues.put("dateEnd",                 chargingSessionList.get(i).sessionEnd);
									chargingSessionContentValues.put("cost",     		    	  chargingSessionList.get(i).cost);
									chargingSessionContentValues.put("city",							              chargingSessionList.get(i).city);
									chargingSessionContentValues.put("date",		         	  chargingSessionList.get(i).dateString);   
									chargingSessionContentValues.put("previousChargingSessionsUserNameForeignKey", savedUsername2);
									chargingSessionContentValues.put("consumed_enery",                              chargingSessionList.get(i).consumedEnergy);
									
									chargingSessionContentValuesList.add(chargingSessionContentValues);
									chargingSessionContentValues = new ContentValues();
								}
								dbCommands.insertPreviousSessionsData(chargingSessionContentValuesList, savedUsername2);
							}
							else { 
								// No flag is set here, so this error shows only this toast.
								showToast(R.string.toast_error_parsing);
							}
						} catch(Exception e) { 
							showToast("Error while parsing");
							e.printStackTrace();
						}
					}
					
				}
				else {
					this.serverErrorOccurred = true;
				}
			} catch (JSONException e) 	{
				e.printStackTrace();
				this.serverErrorOccurred = true;
			}
		}
		else { // response == null
			this.serverErrorOccurred = true;
		}
		
		// Runs after every branch: once the flag is set, by this call or an earlier one, each
		// callback shows the default error toast and opens MainActivity.
		if(this.serverErrorOccurred) 			      { showToast( R.string.toast_default_api_error);
														startActivity(new Intent(this, MainActivity.class));
		} 
		return;
	}
	/**
	 * The speed list is fixed in the code. Each speed is prefixed with its index so the values
	 * stay distinct and keep their place: index 1 with "7.4" gives "17.4", so the set is "00",
	 * "17.4", "211", "322", "443".
	 */
	private void 		 saveChargingSpeeds(SharedPreferences.Editor editor){
		final String speeds = "[0,7.4,11,22,43]";
		final String[] speedsArray            = LoginActivity.convertStringToArray(speeds);
		for(int i=0; i< speedsArray.length; i++) {
			speedsArray[i] = speedsArray[i].replaceAll("\\[", "");
			speedsArray[i] = speedsArray[i].replaceAll("\\]", "");
		}
		final Set<String> chargingSpeedsStringset = new HashSet<String>();
		for(int i=0; i<speedsArray.length; i++) {
			chargingSpeedsStringset.add(i+speedsArray[i]);
		}
		final
		List<String> list = new ArrayList<String>(chargingSpeedsStringset);
		Collections.sort(list);
		// Written and committed at once through the caller's editor, so the speeds are stored even
		// if savePlugTypes then throws.
		editor.putStringSet("chargingSpeedStringset", chargingSpeedsStringset);
		editor.commit();
	}
	private void savePlugTypes(JSONObject responseObject, SharedPreferences.Editor editor)
			throws JSONException {
		final JsonParser parser = new JsonParser();
		parser.parsePlugtypes(responseObject);
		final String speeds = "[0,7.4,11,22,43]";
		// parsePlugtypes is called twice; only the second call's plugtype text is used. The text
		// is split on commas, then brackets and double quotes are removed, so a text such as
		// ["A","B"] yields A and B.
		final String plugTypes = parser.parsePlugtypes(responseObject).plugtype;
		final String[] speedsArray            = LoginActivity.convertStringToArray(speeds);
		final String[] plugsTypesArray        = LoginActivity.convertStringToArray(plugTypes);
		for(int i=0; i< speedsArray.length; i++) {
			speedsArray[i] = speedsArray[i].replaceAll("\\[", "");
			speedsArray[i] = speedsArray[i].replaceAll("\\]", "");
		}
		for(int i=0; i< plugsTypesArray.length; i++) {
			plugsTypesArray[i] = plugsTypesArray[i].replaceAll("\\[", "").replaceAll("\"", "");
			plugsTypesArray[i] = plugsTypesArray[i].replaceAll("\\]", "");
		}
		final Set<String> chargingSpeedsStringset = new HashSet<String>();
		final Set<String> plugTypesStringset      = new HashSet<String>();  
		for(int i=0; i<speedsArray.length; i++) {
			// The same index-prefixed speed strings as in saveChargingSpeeds, so the key is
			// rewritten with an equal set.
			chargingSpeedsStringset.add(i+speedsArray[i]);
		}
		final
		List<String> list = new ArrayList<String>(chargingSpeedsStringset);
		Collections.sort(list);
		for(int i=0; i<plugsTypesArray.length; i++) {
			// This type is stored as "Combo"; if "Combo" also appears in the list, the set keeps
			// one entry.
			if(plugsTypesArray[i].equals("Combo_MennekesSchuko")) {
				plugsTypesArray[i] = "Combo";  
			}
			plugTypesStringset.add(plugsTypesArray[i]);
		}
		editor.putStringSet("plugtypesStringset",plugTypesStringset);
		editor.putStringSet("chargingSpeedStringset", chargingSpeedsStringset);
		// Commits both sets together; a JSONException from the parser happens before any write
		// here and reaches the caller's catch, which sets the error flag.
		editor.commit();
		return;
	}
}
