package com.talnenia.plugsurfing;

import static org.junit.Assert.*;

import android.content.Intent;

import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMainActivity() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			if (Shadows.shadowOf(login).peekNextStartedActivity() != null) break;
		}
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.getFragmentManager().findFragmentById(android.R.id.content));
	}
}
