package com.talnenia.plugsurfing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub API server, as the app's users run it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@Before
	public void paymentsUnpaid() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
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

	protected static String text(Activity activity, int id) {
		return activity.getString(id);
	}
}
