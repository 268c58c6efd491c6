/*
 * Adds payment methods through the profile screen's dialogs against the stub server, whose
 * StubServer.authorisePayments flag decides whether it accepts them; AppTest resets it to false
 * before each test. choose opens the add dialog and picks a method, enterCard fills and submits
 * the card form, and payByBank plays the bank gateway's redirect into the dialog's WebViewClient.
 * Tests compare the stub's request counts before and after a step to show what was sent.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.MainActivity;

import org.junit.Test;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

public class PaymentTest extends AppTest {

	/** The profile's add button, then the choice of payment method: the dialog that follows. */
	private static Dialog choose(MainActivity main, int choice, String tag) throws Exception {
		// Index 2 is the profile screen, which holds the add button and the payment methods list.
		main.displayView(2);
		waitFor(() -> main.findViewById(R.id.addPaymentInformation) != null);
		main.findViewById(R.id.addPaymentInformation).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("DialogFragmentPaymentInformation") != null);
		((DialogFragment) main.getFragmentManager().findFragmentByTag("DialogFragmentPaymentInformation")).getDialog()
				.findViewById(choice).performClick();
		// The wait needs a fragment under the given tag and its dialog, which is null until shown;
		// for the bank transfer that tag is the chooser's own.
		waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
				&& ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static Dialog enterCard(MainActivity main, String number) throws Exception {
		Dialog card = choose(main, R.id.choose_creditcard, "DialogFragmentCreditCardInformation");
		((EditText) card.findViewById(R.id.cardnr_textfield)).setText(number);
		((EditText) card.findViewById(R.id.cvc_textfield)).setText("123");
		((EditText) card.findViewById(R.id.expiration_month_textfield)).setText("12");
		((EditText) card.findViewById(R.id.expiration_year_textfield)).setText("2030");
		((EditText) card.findViewById(R.id.cardholder_textfield)).setText("Dana Driver");
		// Submitting validates the fields first and only then sends the addCreditCard request.
		card.findViewById(R.id.submitCreditcardData).performClick();
		return card;
	}

	/**
	 * Counts the methods that the profile screen lists.
	 */
	private static int listedMethods(MainActivity main) {
		return ((ListView) main.findViewById(R.id.paymentMethodsListview)).getAdapter().getCount();
	}

	@Test
	public void cardIsCheckedEncryptedAndRefusedByTheUnpaidService() throws Exception {
		MainActivity main = login("dana+ev@mail.example", "secret2");
		// Request count before the attempts, so the first card can be shown to send nothing and
		// the second's request found at index sent.
		int sent = server.received("addCreditCard").size();
		// The last digit 2 breaks the Luhn checksum, so the form refuses the number locally.
		enterCard(main, "4111 1111 1111 1112");
		waitForToast(text(R.string.toast_cardnumber_not_valid));
		assertEquals(sent, server.received("addCreditCard").size());
		Dialog card = enterCard(main, "4111 1111 1111 1111");
		waitForToast("Not authorised: the payment service is a stand-in");
		// A refused card leaves the dialog open.
		assertTrue(card.isShowing());
		// The sent request carries the card only as encryptedData, in which the number's digits
		// "4111" must not appear.
		assertFalse(server.received("addCreditCard").get(sent).getJSONObject("request").getString("encryptedData").contains("4111"));
		assertEquals("dana+ev@mail.example", lastRequest("addCreditCard").getString("username"));
	}

	@Test
	public void authorisedCardClosesTheDialogAndIsListed() throws Exception {
		StubServer.authorisePayments = true;
		// A freshly registered account has no methods, so one listed method is the card just
		// added.
		MainActivity main = login(registered("carduser"), "first-pass");
		Dialog card = enterCard(main, "5555555555554444");
		waitForToast(text(R.string.adding_paymentmethod_success));
		// Acceptance closes the dialog.
		assertFalse(card.isShowing());
		waitFor(() -> listedMethods(main) == 1);
	}

	/** The web view loads the gateway page; its redirect goes to the dialog's WebViewClient. */
	private static void payByBank(MainActivity main) throws Exception {
		Dialog bank = choose(main, R.id.choose_sofortueberweisung, "DialogFragmentPaymentInformation");
		WebView web = (WebView) bank.findViewById(R.id.webview);
		// The web view's first load sets the gateway URL that the test then fetches itself.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes());
		// The page's redirect target follows "url=" up to the next quote.
		Matcher redirect = Pattern.compile("url=([^\"]+)").matcher(page);
		assertTrue(redirect.find());
		// The target is resolved against the page's URL, so a relative redirect works too.
		String target = new URL(new URL(shadowOf(web).getLastLoadedUrl()), redirect.group(1)).toString();
		// Hands the target to the dialog's WebViewClient as if the web view followed it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target);
	}

	@Test
	public void directEBankingReportsTheGatewaysAnswer() throws Exception {
		MainActivity main = login(registered("bankuser"), "first-pass");
		// With authorisation off the gateway's answer is a failure; after turning it on the same
		// flow succeeds and lists one method.
		payByBank(main);
		waitForToast(text(R.string.toast_sofortueberweisung_failure));
		StubServer.authorisePayments = true;
		payByBank(main);
		waitForToast(text(R.string.toast_sofortueberweisung_success));
		waitFor(() -> listedMethods(main) == 1);
	}
}
