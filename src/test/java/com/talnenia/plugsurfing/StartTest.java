/*
 * Starts the launcher LoginActivity with no intent and checks that, without user input, it stores
 * the plug types and charging speeds, shows no default API error toast, and starts MainActivity,
 * whose content then holds the MapFragment.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;

import android.content.Intent;

import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
	@Test
	public void launcherStoresPlugTypesAndOpensTheMap() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(preferences().getStringSet("plugtypesStringset", null).contains("CHAdeMO"));
		assertTrue(preferences().getStringSet("chargingSpeedStringset", null).contains("322"));
		assertFalse(ShadowToast.showedToast(login.getString(R.string.toast_default_api_error)));
		// The intent the launcher started is reused, so MainActivity opens as it would after the
		// launcher.
		MainActivity main = start(MainActivity.class, next);
		assertTrue(main.getFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
	}
}
