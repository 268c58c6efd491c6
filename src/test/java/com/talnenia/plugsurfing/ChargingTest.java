/*
 * Drives the charging flow through the app's screens against the stub server: a QR scan result
 * names a plug, the first stored payment method starts a session, and the tests then check the
 * local session table, the scheduled status alarm, the sessions screen and its stop button. Each
 * test logs in through AppTest's login and, where a start needs them, waits for the map's
 * stations; scanAndStart is the shared path from the scan to the start dialog's final message.
 * Tests change StubServer.sessionMillis mid-flow before expecting a session to be over, so the
 * @After hook restores it for the next test.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingSessionObject;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.service.CheckStatusService;
import com.talnenia.plugsurfing.views.ChargingSessionFragment;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

public class ChargingTest extends AppTest {

	/**
	 * Restores a ten-minute session length (10 × 60 × 1000 = 600000 ms), so a test that set it to
	 * 0 cannot make a later test's new session look finished.
	 */
	@After
	public void sessionsRunLong() {
		StubServer.sessionMillis = 10 * 60 * 1000;
	}

	/** The QR button, the scanner's answer, then the stored payment method: the start's message. */
	private static String scanAndStart(MainActivity main, String plugId) throws Exception {
		// Forgets earlier dialogs so that message() sees only the one this start opens; otherwise
		// an old message could satisfy the wait below at once.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.btn_qrcode).performClick();
		// The button asks for a scan result, and the test answers that same intent with the plug
		// code instead of running a scanner.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", plugId));
		// The payment choice appears as a dialog fragment tagged MapDialogFragment once the scan
		// has been handled.
		waitFor(() -> main.getFragmentManager().findFragmentByTag("MapDialogFragment") != null);
		DialogFragment methods = (DialogFragment) main.getFragmentManager().findFragmentByTag("MapDialogFragment");
		ListView list = (ListView) methods.getDialog().findViewById(R.id.listView);
		// Clicking row 0 picks the first stored payment method, which sends the start request.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The dialog first shows the loading text; waiting until the message differs from it
		// yields the server's answer rather than the progress text.
		waitFor(() -> message() != null && !message().equals(text(R.string.dialog_loading_startingSession)));
		return message();
	}

	private static String message() {
		// Null until an alert dialog has been shown since the last reset, so callers test for null
		// before comparing.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Counts the receivers registered for the intent's action, so a count taken before and after
	 * an event shows whether anything registered again.
	 */
	private static int receivers(Intent intent) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).size();
	}

	/**
	 * Reads the locally stored current sessions of user "driver", the account that these tests log
	 * in as.
	 */
	private static List<ChargingSessionObject> current(Context context) {
		return new DatabaseCommands(context).getSessionData("driver");
	}

	@Test
	public void scannedPlugStartsAKeptSessionAndSchedulesTheCheck() throws Exception {
		MainActivity main = login("driver", "secret1");
		mapWithStations(main);
		assertEquals("Charging started at Uhlandstrasse 6", scanAndStart(main, "DE*CHG*E106*1"));
		// The stored row holds the connector id from the server's answer and the scanned code as
		// its apiId.
		ChargingSessionObject session = current(main).get(0);
		assertEquals("1050", session.connectorId);
		assertEquals("DE*CHG*E106*1", session.apiId);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm's pending intent starts CheckStatusService.
		assertEquals(CheckStatusService.class.getName(),
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// Scanning the same plug again is refused with the server's message and stores no second
		// row.
		assertEquals("This plug is not free to start from the app", scanAndStart(main, "DE*CHG*E106*1"));
		assertEquals(1, current(main).size());

		// the sessions screen lists it; its stop button stops it
		ContentValues older = new ContentValues();
		// A previous session written straight into the history table, so the screen has a history
		// row of its own alongside the stub's.
		older.put("sessionID", "s-older");
		older.put("date", "2026-01-05 08:00:00");
		older.put("previousChargingSessionsUserNameForeignKey", "driver");
		new DatabaseCommands(main).insertOrUpdateValues("PreviousChargingSessions", older);
		// Index 3 is the sessions screen, as the fragment check below confirms.
		main.displayView(3);
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof ChargingSessionFragment);
		ListView rows = (ListView) main.findViewById(R.id.currentChargingSessionListview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// The elapsed time must read like "0h 0m 7s" with 1 to 99 seconds: the session is seconds
		// old, and a nonzero figure shows the timer counts from its start.
		waitFor(() -> ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timePassed)).getText()
				.toString().matches("0h 0m [1-9][0-9]?s"));
		assertNotNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.connectorType_1)).getDrawable());
		ListView previous = (ListView) main.findViewById(R.id.previousChargingSessionsListview);
		View berlin = previous.getAdapter().getView(0, null, previous);
		// Dates show day first, as DateManager turns 2026-12-01 into 01.12.2026.
		assertEquals("01.12.2026", ((TextView) berlin.findViewById(R.id.date)).getText().toString());
		// Row 0's view is passed as the recycled view for row 3, so the "-" proves that a row
		// without a city overwrites the city text left in it.
		assertEquals("a row with no city shows none", "-",
				((TextView) previous.getAdapter().getView(3, berlin, previous).findViewById(R.id.addressOfProvider)).getText().toString());
		// a push message starts a new round, without a second registration
		Intent push = new Intent("DISPLAY_MESSAGE").putExtra("message", "update");
		// Receiver count before the push; the same count afterwards shows that handling the push
		// did not register the receiver again.
		int registered = receivers(push);
		main.sendBroadcast(push);
		// Runs the broadcast's handler on the main looper before counting again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(registered, receivers(push));
		// Tapping stop on the running session's row sends the stop request; on success the local
		// row is gone.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.stopCharging_btn).performClick();
		waitForToast(text(R.string.charging_stopped_success));
		assertTrue(current(main).isEmpty());
	}

	/**
	 * Leaving the map for index 2 and coming back re-creates MapFragment, after which exactly one
	 * receiver for its NOTIFICATION action must be registered; sending that action must cancel the
	 * status alarm without the error toast.
	 */
	@Test
	public void theMapsCancelBroadcastStopsTheStatusCheck() throws Exception {
		MainActivity main = login("driver", "secret1");
		mapWithStations(main);
		scanAndStart(main, "DE*CHG*E110*1");
		main.displayView(2);
		main.displayView(0);
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
		Intent cancel = new Intent(MapFragment.NOTIFICATION);
		assertEquals(1, receivers(cancel));
		main.sendBroadcast(cancel);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertFalse(ShadowToast.showedToast("Error cancelling alarmmanager"));
	}

	@Test
	public void noStoredPaymentMethodAsksToAddOne() throws Exception {
		MainActivity main = login("driver", "secret1");
		// Clears the locally stored data, leaving the scan with no payment method to offer, so the
		// app asks for one instead of showing the choice dialog.
		new DatabaseCommands(main).deleteAllForLogout();
		main.findViewById(R.id.btn_qrcode).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DE*CHG*E109*1"));
		waitForToast(text(R.string.toast_please_add_paymentmethods));
	}

	@Test
	public void finishedSessionsAreRemovedByTheBackgroundCheckAndByTheScreen() throws Exception {
		MainActivity main = login("driver", "secret1");
		mapWithStations(main);
		scanAndStart(main, "DE*CHG*E109*1");
		// From here the stub reports sessions as over; the service is started directly rather than
		// through its alarm.
		StubServer.sessionMillis = 0;
		CheckStatusService service = Robolectric.buildService(CheckStatusService.class).create().get();
		// The wait needs both the local row removed and a notification posted.
		service.onStartCommand(new Intent(main, CheckStatusService.class), 0, 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> current(main).isEmpty() && shadowOf(notifications).size() > 0);
		// A second run with no session left must leave no alarm scheduled, so the checks stop.
		service.onStartCommand(new Intent(main, CheckStatusService.class), 0, 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());

		// A long session again so the start succeeds, then 0 so that opening the sessions screen
		// finds it over, drops the row and says so in a dialog.
		StubServer.sessionMillis = 10 * 60 * 1000;
		scanAndStart(main, "DE*CHG*E109*2");
		StubServer.sessionMillis = 0;
		ShadowAlertDialog.reset();
		main.displayView(3);
		waitFor(() -> current(main).isEmpty() && message() != null && message().contains("has finished"));
	}

	@Test
	public void refusedStopShowsTheServersReason() throws Exception {
		MainActivity main = login("driver", "secret1");
		// A session row that the stub does not know: opening the screen already shows the server's
		// "Unknown session" answer.
		ContentValues unknown = new ContentValues();
		unknown.put("sessionID", "s-unknown");
		unknown.put("connectorID", "1");
		unknown.put("currentChargingSessionUserNameForeignKey", "driver");
		new DatabaseCommands(main).insertSessionData(unknown);
		main.displayView(3);
		waitForToast("Unknown session");
		ListView rows = (ListView) main.findViewById(R.id.currentChargingSessionListview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// The stop attempt fails with the failure text followed by the server's reason, and the
		// row is kept.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.stopCharging_btn).performClick();
		waitForToast(text(R.string.charging_stopped_failure) + ": Unknown session");
		assertEquals(1, current(main).size());
	}
}
