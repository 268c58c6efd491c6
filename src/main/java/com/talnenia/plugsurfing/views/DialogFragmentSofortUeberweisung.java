/*
 * Runs a direct bank transfer payment inside a full-screen dialog. On view creation it sends the
 * saved user name and password to the payment API through APIManager, and when the asynchronous
 * response arrives it opens the returned payment page in a WebView. The WebView watches each URL
 * it navigates to for an authResult parameter, reports success or failure to the target fragment,
 * and then dismisses the dialog. The inflated view is kept in a field because the WebView is
 * looked up only after the response arrives; the webView field stays null until then.
 */
package com.talnenia.plugsurfing.views;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.DirectEBankingAPIObject;
import com.talnenia.plugsurfing.datatypes.DirectEBanking;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogFragmentSofortUeberweisung extends DialogFragment implements GlobalDefines.TaskDelegate {
	private static ImageView imageView;
	private static ArrayList<PaymentMethod> paymentMethodsListLocal;
	private static Context ctx;
	private View view;
	int mNum;
	private static int connectorIdLocal;
	private DialogFragmentSofortUeberweisungClickListener callback;
	private ProgressDialog prog;
	private WebView webView;

	public interface DialogFragmentSofortUeberweisungClickListener {
		public void onItemClickedSofortueberweisung(String string);
	}
	public interface DialogFragmentCreditCardInformationClickListener {
		public void onItemClickedCreditCardInformation(String cardNumber, String cardholderName, String cvc, String expirationMonth, String expirationYear);
	}
	
	
	/**
	 * Keeps the application context in a static field, so it is shared by all instances. Both
	 * factories attach an empty arguments bundle, which onCreate relies on when it dereferences
	 * getArguments().
	 */
	static DialogFragmentSofortUeberweisung newInstance(Context context) {
		DialogFragmentSofortUeberweisung f = new DialogFragmentSofortUeberweisung();
		ctx = context.getApplicationContext();
		f.setArguments(new Bundle());
		return f;
	}

	static DialogFragmentSofortUeberweisung newInstance() {
		DialogFragmentSofortUeberweisung f = new DialogFragmentSofortUeberweisung();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The target fragment set by the caller becomes the result listener; if it has the
			// wrong type, the cast failure is rethrown with a clearer message.
			callback = (DialogFragmentSofortUeberweisungClickListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement DialogFragmentSofortUeberweisungClickListener interface");
		}
		// Neither factory puts "num" into the bundle, so this reads the default 0. In Java, (0 -
		// 1) % 6 is -1, and because the switch has only a default branch, every value of mNum ends
		// in the untitled Holo theme.
		mNum = getArguments().getInt("num");

		// hier alle Bundle Parameter aus Activity mit getArguments() holen
		
		switch ((mNum - 1) % 6) {
		default:
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
		}
	}

	public EditText cardNr, cardholderName, cvc, expiration_month, expiration_year;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialogfragment_sofortueberweisung, container, false);
		this.view = view;

		// Either credential is null if nothing was saved; both are passed on unchanged.
		SharedPreferences sharedPref = this.getActivity().getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
		String savedUsername = sharedPref.getString("user-name", null);
		String savedPassword = sharedPref.getString("user-password", null);
		
		// inform user about the fact that the webpage is being loaded
		Toast loadingWebpage = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.webpage_being_loaded), Toast.LENGTH_LONG);
		loadingWebpage.setGravity(Gravity.CENTER, 0, 0);
		loadingWebpage.show();
		
		// call the API manager to open the payment gateway
		DirectEBankingAPIObject directEBankingAPiObject = new DirectEBankingAPIObject(savedUsername, savedPassword);
		// The fragment is the delegate, so the response comes back in taskCompletionResult; until
		// then the returned view holds only the layout.
		APIManager apiManagerObject = new APIManager(directEBankingAPiObject, this, getActivity());
		apiManagerObject.execute();
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// webView is assigned only after a successful API response, hence the null checks here and
		// in onDestroy.
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {
		
		// A null result is ignored: no toast is shown and the dialog keeps its empty layout.
		if (result != null) {
			
			try {
				JsonParser parser = new JsonParser();
				DirectEBanking eBanking = parser.parseDirectEBanking((JSONObject) result);
				
				// An errorCode of "0" marks success. Any other code shows a generic error toast
				// and the page is never opened. A null errorCode, or a result that is not a
				// JSONObject, throws and lands in the catch below.
				if (eBanking.errorCode.equals("0")) {
					
					webView = (WebView) view.findViewById(R.id.webview);
					webView.loadUrl(eBanking.url);
					
					// Java script cannot run unless you set like this
					webView.getSettings().setJavaScriptEnabled(true);
					// Adjust the webview to fit inside the layout
				    webView.getSettings().setLoadWithOverviewMode(true); 
				    webView.getSettings().setUseWideViewPort(true); 
					webView.setWebViewClient(new WebViewClient() {
						// Every navigation is loaded inside this WebView, and returning true keeps
						// it there. Only URLs carrying authResult end the flow: AUTHORISED reports
						// success, any other value reports failure, and in both cases loading
						// stops and the dialog closes. All other URLs simply keep navigating.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);

							Log.e("webview", "loading");
							Log.e("url", url);


							if (url.contains("authResult=AUTHORISED")) {

								callback.onItemClickedSofortueberweisung("success_sofortueberweisung");
								webView.stopLoading();

								getDialog().dismiss();

							} else if (url.contains("authResult=") && !url.contains("authResult=AUTHORISED")) {

								Toast.makeText(getActivity(), "declined", Toast.LENGTH_SHORT)
										.show();

								callback.onItemClickedSofortueberweisung("failure_sofortueberweisung");
								webView.stopLoading();

								getDialog().dismiss();
							}

							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							Log.e("webview", "pageFinished");
						}


					});
				} else {

					Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				
				
				e.printStackTrace();
				Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
