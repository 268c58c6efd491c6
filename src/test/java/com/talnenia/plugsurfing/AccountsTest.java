package com.talnenia.plugsurfing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.ChangePasswordFragment;
import com.talnenia.plugsurfing.views.LoginActivity;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;
import com.talnenia.plugsurfing.views.ProfileFragment;
import com.talnenia.plugsurfing.views.RegisterActivity;
import com.talnenia.plugsurfing.views.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends AppTest {

	@Test
	public void logInStoresTheUserOnTheDeviceAndOpensTheMap() throws Exception {
		MainActivity main = login("driver", "secret1");
		DatabaseCommands db = new DatabaseCommands(main);
		assertEquals("driver@mail.example", db.getUserdata("driver").email);
		assertEquals("ref-driver-1", db.getPaymentMethodsByUsername("driver").get(0).reference);
		assertEquals("1", db.getProviders("CityPower").get(0));
		assertEquals(3, db.getPreviousSessionsDataByUsername("driver").size());
		assertTrue(preferences().getBoolean("user-is-logged-in", false));
	}

	@Test
	public void wrongPasswordToastsAndClearsTheCredentials() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.usernameTextfield, "driver");
		click(login, R.id.loginButton);
		waitForToast(text(R.string.toast_invalid_password));
		type(login, R.id.passwordTextfield, "wrong-password");
		click(login, R.id.loginButton);
		waitForToast(text(R.string.toast_verify_username_or_password_invalid));
		assertNull(preferences().getString("user-name", null));
		assertFalse(preferences().getBoolean("user-is-logged-in", true));
	}

	@Test
	public void registerChecksFieldsAndTakenNamesThenTheNewAccountLogsIn() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.usernameTextfield, "newdriver");
		type(register, R.id.emailTextfield, "no-address");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_invalid_email));
		type(register, R.id.emailTextfield, "new@mail.example");
		type(register, R.id.passwordTextfield, "abcdef1");
		type(register, R.id.retypePasswordTextfield, "abcdef2");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_retyped_password_no_match));
		type(register, R.id.retypePasswordTextfield, "abcdef1");
		type(register, R.id.usernameTextfield, "driver");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_registration_username_already_taken));
		type(register, R.id.usernameTextfield, "newdriver");
		type(register, R.id.emailTextfield, "driver@mail.example");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_registration_email_address_already_taken));
		type(register, R.id.emailTextfield, "new@mail.example");
		click(register, R.id.registerButton);
		waitForToast(text(R.string.toast_registration_successful));
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("new@mail.example", new DatabaseCommands(login("newdriver", "abcdef1")).getUserdata("newdriver").email);
	}

	@Test
	public void resetReportsUnknownNamesAndRepeatedResets() throws Exception {
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
		type(reset, R.id.usernameTextfield, "nobody");
		click(reset, R.id.registerButton);
		waitForToast(text(R.string.toast_reset_password_username_not_found));
		type(reset, R.id.usernameTextfield, "resetter");
		registered("resetter");
		click(reset, R.id.registerButton);
		waitForToast(text(R.string.toast_reset_password_successful));
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		click(reset, R.id.registerButton);
		waitForToast(text(R.string.toast_reset_password_already_reset));
	}

	@Test
	public void menuOpensTheProfileWithTheStoredUserAndBackReturnsToTheMap() throws Exception {
		MainActivity main = login("driver", "secret1");
		main.onOptionsItemSelected(new RoboMenuItem(2));
		waitFor(() -> main.getFragmentManager().findFragmentByTag("profileFragment") != null);
		Fragment profile = main.getFragmentManager().findFragmentByTag("profileFragment");
		assertTrue(profile instanceof ProfileFragment);
		assertEquals("driver", ((TextView) profile.getView().findViewById(R.id.nameTextview)).getText().toString());
		assertEquals("120", ((TextView) profile.getView().findViewById(R.id.loyaltyPointsActualTextview)).getText().toString());
		ListView methods = (ListView) profile.getView().findViewById(R.id.paymentMethodsListview);
		assertEquals(1, methods.getAdapter().getCount());
		main.onBackPressed();
		assertTrue(main.getFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheServerTakesTheNewOne() throws Exception {
		registered("changer");
		MainActivity main = login("changer", "first-pass");
		main.onOptionsItemSelected(new RoboMenuItem(6));
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof ChangePasswordFragment);
		click(main, R.id.performChangePasswordButton);
		waitForToast(text(R.string.toast_invalid_password));
		type(main, R.id.oldPasswordTextfield, "wrong-pass");
		type(main, R.id.newPasswordTextfield, "second-pass");
		type(main, R.id.retypeNewPasswordTextfield, "second-pass");
		click(main, R.id.performChangePasswordButton);
		waitForToast(text(R.string.toast_change_password_username_or_password_invalid));
		type(main, R.id.oldPasswordTextfield, "first-pass");
		preferences().edit().remove("user-name").commit();
		click(main, R.id.performChangePasswordButton);
		waitForToast(text(R.string.toast_saved_username_null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		preferences().edit().putString("user-name", "changer").commit();
		click(main, R.id.performChangePasswordButton);
		waitForToast(text(R.string.toast_change_password_successful));
		assertEquals("second-pass", preferences().getString("user-password", null));
		waitFor(() -> main.getFragmentManager().getBackStackEntryCount() == 0);
		login("changer", "second-pass");
	}

	@Test
	public void logOutRemovesTheStoredUserAndShowsLogin() throws Exception {
		MainActivity main = login("driver", "secret1");
		main.onOptionsItemSelected(new RoboMenuItem(7));
		DatabaseCommands db = new DatabaseCommands(main);
		assertTrue(db.getPaymentMethodsByUsername("driver").isEmpty());
		assertTrue(db.getPreviousSessionsDataByUsername("driver").isEmpty());
		assertTrue(db.getProviders("CityPower").isEmpty());
		assertNull(preferences().getString("user-password", null));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
