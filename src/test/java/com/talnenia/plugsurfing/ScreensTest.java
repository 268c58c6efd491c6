/*
 * Drives the app's screens under Robolectric after a login: the filter screen's counts, stored
 * choices and the map reload they cause, the app feedback form, the tutorial pager, push
 * registration with its notifications, and the testing activity. Each test acts on views by clicks
 * or setters, then polls with waitFor until the screen, the stored preferences or the requests
 * recorded for an endpoint reach the expected state, rather than asserting at once. Assertions
 * cover both what the user sees and what was sent or stored.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.FeedbackFragment;
import com.talnenia.plugsurfing.views.FilterFragment;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;
import com.talnenia.plugsurfing.views.States;
import com.talnenia.plugsurfing.views.TestingActivity;
import com.talnenia.plugsurfing.views.TutorialFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;


public class ScreensTest extends AppTest {

	/**
	 * Reads the overview text view as a string; the filter test compares it with counts such as
	 * "15", "6" and "4". It casts without a null check, so callers must first wait for the view to
	 * exist.
	 */
	private static String count(MainActivity main) {
		return ((TextView) main.findViewById(R.id.overviewTextview)).getText().toString();
	}

	@Test
	public void filterCountsMatchingStationsStoresTheChoiceAndReloadsTheMap() throws Exception {
		MainActivity main = login("driver", "secret1");
		main.findViewById(R.id.btn_filter).performClick();
		// The null check comes first so that count is never called before the filter screen is
		// inflated, which would throw on a missing view; 15 is the unfiltered count.
		waitFor(() -> main.findViewById(R.id.overviewTextview) != null && count(main).equals("15"));
		main.findViewById(R.id.plugtypesSelectbox).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView") != null);
		DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView");
		ListView plugs = (ListView) dialog.getDialog().findViewById(R.id.listview_Filter);
		// Each row is built fresh from the adapter (getView with a null convertView), not taken
		// from the list's children, and matched by its States item's name. The loop ticks the
		// checkbox of every row named CHAdeMO.
		for (int i = 0; i < plugs.getCount(); i++) {
			if (((States) plugs.getItemAtPosition(i)).getName().equals("CHAdeMO"))
				plugs.getAdapter().getView(i, null, plugs).findViewById(R.id.checkBoxFilterview).performClick();
		}
		dialog.getDialog().findViewById(R.id.okButtonFilterView).performClick();
		// Choosing CHAdeMO takes the count from 15 to 6, and the payable switch below takes it to
		// 4; both choices are stored under keys that end with the user name "driver".
		waitFor(() -> count(main).equals("6"));
		assertTrue(preferences().getStringSet("filter-plugtype-stringsetdriver", null).contains("CHAdeMO"));
		((Switch) main.findViewById(R.id.plugSurfingPayableSwitch)).setChecked(true);
		waitFor(() -> count(main).equals("4"));
		assertTrue(preferences().getBoolean("filter-plugsurfingpayables-booleandriver", false));

		// The stations request count is kept so the wait below can see the reload that leaving the
		// filter screen causes. Waiting for loadingView to be GONE as well keeps the marker checks
		// from running on a map that has not finished loading.
		int loads = server.received("stations").size();
		main.onBackPressed();
		waitFor(() -> server.received("stations").size() > loads
				&& main.findViewById(R.id.loadingView).getVisibility() == android.view.View.GONE);
		// The reload carries the stored plug filter; the markers then show that the station at
		// Hardenbergstrasse 1 appears and the one at Uhlandstrasse 6 does not.
		JSONObject filters = lastRequest("stations").getJSONObject("filters");
		assertEquals("CHAdeMO", filters.getJSONArray("plugs").getString(0));
		waitFor(() -> marker(main, "Hardenbergstrasse 1") != null);
		assertNull(marker(main, "Uhlandstrasse 6"));

		// Back on the screen, a tap on the plug's row clears it; the stored switch stays in the filter.
		main.findViewById(R.id.btn_filter).performClick();
		waitFor(() -> main.findViewById(R.id.overviewTextview) != null && count(main).equals("4"));
		ListView again = pick(main, R.id.plugtypesSelectbox);
		for (int i = 0; i < again.getCount(); i++) {
			if (((States) again.getItemAtPosition(i)).getName().equals("CHAdeMO"))
				again.performItemClick(again.getAdapter().getView(i, null, again), i, i);
		}
		// The OK button is found through the fragment's own view here, not through getDialog() as
		// in the first pass.
		main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView").getView().findViewById(R.id.okButtonFilterView).performClick();
		// Once the plug is cleared, the filterResults request has no plugs key, while
		// plugSurfingPayableApp is still 1 from the switch stored earlier.
		waitFor(() -> !lastRequest("filterResults").getJSONObject("filters").has("plugs"));
		assertEquals(1, lastRequest("filterResults").getJSONObject("filters").getInt("plugSurfingPayableApp"));
		assertTrue("the stored providers are offered", pick(main, R.id.providersSelectbox).getCount() > 0);
	}

	/** The select box's dialog, once it shows. */
	private static ListView pick(MainActivity main, int selectbox) throws Exception {
		main.findViewById(selectbox).performClick();
		// Both checks are needed: the fragment can be found by its tag before its view exists, and
		// the list is looked up in that view.
		waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView") != null
				&& main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView").getView() != null);
		return (ListView) main.getFragmentManager().findFragmentByTag("DialogFragmentFilterView").getView().findViewById(R.id.listview_Filter);
	}

	@Test
	public void filterScreenWorksWithoutStoredSpeeds() throws Exception {
		MainActivity main = login("driver", "secret1");
		// The speed set is removed after login, so the filter screen has to open without it. The
		// test passes as long as toggling the switch still yields a filterResults request with
		// plugSurfingPayableApp.
		preferences().edit().remove("chargingSpeedStringset").commit();
		main.findViewById(R.id.btn_filter).performClick();
		waitFor(() -> main.findViewById(R.id.overviewTextview) != null && count(main).equals("15"));
		((Switch) main.findViewById(R.id.plugSurfingPayableSwitch)).setChecked(true);
		waitFor(() -> lastRequest("filterResults").getJSONObject("filters").has("plugSurfingPayableApp"));
	}

	@Test
	public void appFeedbackSendsTextAndPosition() throws Exception {
		MainActivity main = login("driver", "secret1");
		// Left before a fix came: the screen no longer listens for one.
		main.displayView(4);
		waitFor(() -> main.findViewById(R.id.feedbackTextbox) != null);
		main.displayView(0);
		// Every location listener still registered after leaving the screen is checked, and none
		// may be the FeedbackFragment.
		for (LocationListener listener : shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners())
			assertFalse(listener instanceof FeedbackFragment);
		main.displayView(4);
		waitFor(() -> main.findViewById(R.id.feedbackTextbox) != null);
		// The fix given here must reach the request as latitude 52.5009, within 0.001.
		giveLocationFix(main);
		// A press with an empty text box must be refused with a toast before any text is entered.
		main.findViewById(R.id.submitAppFeedbackBtn).performClick();
		waitForToast(text(R.string.toast_commentbox_empty));
		((EditText) main.findViewById(R.id.feedbackTextbox)).setText("Great map");
		main.findViewById(R.id.submitAppFeedbackBtn).performClick();
		waitForToast(text(R.string.appfeedback_submitted));
		JSONObject request = lastRequest("submitAppFeedback");
		assertEquals("Great map", request.getString("feedbackText"));
		assertEquals(52.5009, request.getJSONObject("geoData").getDouble("latitude"), 0.001);
		// After a successful send the text box is cleared.
		assertEquals("", ((EditText) main.findViewById(R.id.feedbackTextbox)).getText().toString());
	}

	@Test
	public void swipingPastTheLastTutorialPageOpensTheMap() throws Exception {
		MainActivity main = login("driver", "secret1");
		// View 5 is the one holding the tutorial's ViewPager.
		main.displayView(5);
		waitFor(() -> main.findViewById(R.id.viewPager) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertTrue(pager.getAdapter().getCount() > 1);
		// Paging through and back leaves only the pages around the current one.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pager.setCurrentItem(i, false);
		pager.setCurrentItem(0, false);
		// Idling the main looper runs the pager's pending work before its children are counted; at
		// most 4 may remain after going back to page 0.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(pager.getChildCount() <= 4);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((TextView) main.findViewById(R.id.gallery_imageView_dsc)).getText().length() > 0);
		// A hand-built leftward drag on the last page: down at x 250, moves every 20 px from 230
		// to 50 at times t+70 up to t+250, and up at x 50 at t+300, a 200 px swipe at mid height.
		// The map fragment must then fill the content.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		for (int x = 230; x >= 50; x -= 20)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, y, 0));
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
	}

	@Test
	public void pushRegistersTheDeviceAndMessagesPostNotifications() throws Exception {
		// Counting earlier registrations first makes index before the one this login sends,
		// whatever earlier tests sent.
		int before = server.received("registerAndroidDevice").size();
		MainActivity main = login("driver", "secret1");
		waitForToast(text(R.string.toast_registerdevice_success));
		JSONObject registration = server.received("registerAndroidDevice").get(before).getJSONObject("request");
		// The token sent to the server must equal the one stored under gcm-key.
		assertEquals(registration.getString("token"), preferences().getString("gcm-key", null));

		// The push service is built directly and handed a RECEIVE intent; the notification it
		// posts must carry the same title and message.
		com.talnenia.plugsurfing.GCMIntentService push = Robolectric.buildService(com.talnenia.plugsurfing.GCMIntentService.class).create().get();
		push.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Charging")
				.putExtra("message", "Your car is full"), 0, 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() > 0);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Charging", shadowOf(notification).getContentTitle().toString());
		assertEquals("Your car is full", shadowOf(notification).getContentText().toString());
	}

	@Test
	public void testingScreenShowsTheLoginLayout() {
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before the login button is looked up.
		TestingActivity testing = Robolectric.buildActivity(TestingActivity.class).setup().get();
		assertNotNull(testing.findViewById(R.id.loginButton));
	}
}
