package com.talnenia.plugsurfing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.CustomMap;
import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;
import com.talnenia.plugsurfing.views.RegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub API server, as the app's users run it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void paymentsUnpaid() {
		StubServer.authorisePayments = false;
	}

	/** The app goes to the background after each test, so that no screen of it loads on. */
	@After
	public void leaveTheApp() {
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		started.clear();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** The newest request that the stub server received at the endpoint. */
	protected static JSONObject lastRequest(String endpoint) throws JSONException {
		List<JSONObject> requests = server.received(endpoint);
		return requests.get(requests.size() - 1).getJSONObject("request");
	}

	/** The phone has no position fix stored. */
	protected static void noStoredPosition() {
		preferences().edit().putFloat("current-user-position-latitude", 0).putFloat("current-user-position-longitude", 0).commit();
	}

	/** Lets the main looper and the app's background requests run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		// A tap on the field: it takes the focus, which Robolectric's activity reports only when told.
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The map screen once the visible region's stations have their markers. */
	protected static MapFragment mapWithStations(MainActivity main) throws Exception {
		MapFragment map = (MapFragment) main.getFragmentManager().findFragmentById(android.R.id.content);
		CustomMap mapView = (CustomMap) main.findViewById(R.id.map);
		waitFor(() -> mapView.getChildCount() > 5 && main.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return map;
	}

	/** The marker view of the station of that name. */
	protected static View marker(MainActivity main, String title) {
		CustomMap mapView = (CustomMap) main.findViewById(R.id.map);
		for (int i = 0; i < mapView.getChildCount(); i++)
			if (title.equals(mapView.getChildAt(i).getContentDescription()))
				return mapView.getChildAt(i);
		return null;
	}

	/** Registers a new account, with no payment method, through the register form. */
	protected static String registered(String name) throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.usernameTextfield, name);
		type(register, R.id.emailTextfield, name + "@mail.example");
		type(register, R.id.passwordTextfield, "first-pass");
		type(register, R.id.retypePasswordTextfield, "first-pass");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_registration_successful));
		return name;
	}

	/** Starts the app and logs in as the user would, up to the map screen. */
	protected static MainActivity login(String username, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		type(login, R.id.usernameTextfield, username);
		type(login, R.id.passwordTextfield, password);
		click(login, R.id.loginButton);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && !login.isDialogShowing());
		Intent main = shadowOf(login).getNextStartedActivity();
		LocationManager locations = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = start(MainActivity.class, main);
		giveLocationFix(activity);
		return activity;
	}

	/** The phone's location fix, near the stub's stations, to whoever listens for one. */
	protected static void giveLocationFix(Context context) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5009);
		fix.setLongitude(13.3272);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}
}
