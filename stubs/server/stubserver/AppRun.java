// Starts the app as its users run it here: the stub API server, then the launcher activity under
// Robolectric (the app's host). It prints what the first screens show. Run by the README's start
// command (mvn test -Dtest=AppRun); it is no test.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRun {

	@Test
	public void run() throws Exception {
		StubServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		show("Login screen", login);
		// Unlike on a device, queued main-thread work runs under Robolectric only when the looper
		// is idled, so this idles it every 20 ms, at most 500 times.
		for (int i = 0; i < 500 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		System.out.println("Toasts: " + ShadowToast.shownToastCount() + (ShadowToast.getLatestToast() == null ? ""
				: ", last: " + ShadowToast.getTextOfLatestToast()));
		System.out.println("Stored plug types: " + RuntimeEnvironment.getApplication()
				.getSharedPreferences("shared-preferences", 0).getStringSet("plugtypesStringset", null));
		if (next == null) {
			System.out.println("The launcher opened no screen.");
			return;
		}
		// Robolectric only records started intents, unlike Android, which would open the screen;
		// so the map screen is built here by hand.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View map = main.findViewById(com.talnenia.plugsurfing.novofleet.R.id.map);
		for (int i = 0; i < 500 && ((ViewGroup) map).getChildCount() < 3; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		show("Map screen (" + main.getFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName() + ")", main);
	}

	/** Prints the texts and the marker titles that the screen shows. */
	private static void show(String title, Activity activity) {
		System.out.println("== " + title);
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
