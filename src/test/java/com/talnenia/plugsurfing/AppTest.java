package com.talnenia.plugsurfing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

	@Before
	public void paymentsUnpaid() {
		StubServer.authorisePayments = false;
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

	/** Starts the app and logs in as the user would, up to the map screen. */
	protected static MainActivity login(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		type(login, R.id.usernameTextfield, username);
		type(login, R.id.passwordTextfield, password);
		click(login, R.id.loginButton);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && !login.isDialogShowing());
		Intent main = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
