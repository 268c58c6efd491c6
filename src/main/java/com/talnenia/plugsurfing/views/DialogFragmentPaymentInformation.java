/*
 * Presents a choice between two payment ways and opens the matching entry dialog for the profile
 * screen. onCreateView inflates the layout, fixes its height at 300 dp and hides the title bar.
 * Each of the two buttons creates the next dialog, makes the fragment tagged "profileFragment" its
 * target, shows it and closes this one. The context from the factory is held in a static field
 * that getUserPosition reads.
 */
package com.talnenia.plugsurfing.views;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.novofleet.R;

public class DialogFragmentPaymentInformation extends DialogFragment {
    private static Context ctx;
    int mNum;
	public EditText cardNr;
	public EditText cardholderName;
	public EditText cvc;
	public EditText expiration_month;
	public EditText expiration_year;

	// Target fragment must implement this interface
	public interface DialogFragmentCreditCardInformationClickListener {
		public void onItemClickedCreditCardInformation(String cardNumber, String cardholdername, String cvc, String expiration_month, String expiration_year);
	}
	
	private DialogFragmentCreditCardInformationClickListener callback;

    /**
     * Stores the caller in the static ctx used by getUserPosition; the arguments Bundle stays
     * empty.
     */
    static DialogFragmentPaymentInformation newInstance(Context caller) {
    	DialogFragmentPaymentInformation f = new DialogFragmentPaymentInformation();
    	ctx = caller;
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    
    static DialogFragmentPaymentInformation newInstance() {
    	DialogFragmentPaymentInformation f = new DialogFragmentPaymentInformation();
 
        Bundle args = new Bundle();
        f.setArguments(args);
 
        return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The Bundle from either factory holds no "num" key, so getInt returns its default 0.
	    mNum = getArguments().getInt("num");
	 
	    setStyle(R.style.cust_dialog_creditcard_data, R.style.cust_dialog_creditcard_data);
	}

	/**
	 * Reads the stored position through ctx, which only the one-argument factory sets. A 0
	 * coordinate, which is also the missing-key default, yields null.
	 */
	public LatLng getUserPosition() {
        
		SharedPreferences shared_preferences = ctx.getSharedPreferences(
                "shared-preferences", Context.MODE_PRIVATE);
			
		float latitude = shared_preferences.getFloat("current-user-position-latitude", 0);
		float longitude = shared_preferences.getFloat("current-user-position-longitude", 0);
		
		if (latitude != 0 && longitude != 0){
			LatLng userPosition = new LatLng(latitude, longitude);
			return userPosition;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Truncates after scaling by the system density; for example, 300 dp at density 1.5 gives 450
	 * px and at 0.75 gives 225 px.
	 */
	public static int dpToPx(int dp)
	{
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.dialogfragment_paymentinformation, 
	            container, false);
	        
	        /* Resize height of relative layout */
	        RelativeLayout relLayout = (RelativeLayout)view.findViewById(R.id.relLayoutPaymentInformation);
	        // Fixes the layout at 300 dp, whatever height its content would take.
	        relLayout.getLayoutParams().height = dpToPx(300);
	        
	        // Hide the dialog's title bar
	        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
	        
	          
	        Button chooseSofortueberweisung = (Button)view.findViewById(R.id.choose_sofortueberweisung);
	        chooseSofortueberweisung.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {                
	        		
	    	        // Show dialog for sofortueberweisung
	    	        DialogFragmentSofortUeberweisung dialog =  DialogFragmentSofortUeberweisung.newInstance();
	    	        // Looks the profile fragment up by tag in this dialog's fragment manager. The
	    	        // cast fails if that tag holds another fragment type, and a missing tag gives
	    	        // a null target. The new dialog reports to the profile fragment rather than to
	    	        // this one, so dismissing this dialog right after showing it leaves its result
	    	        // path in place.
	    	        ProfileFragment profileFragment = (ProfileFragment)getFragmentManager().findFragmentByTag("profileFragment");
	    	        dialog.setTargetFragment(profileFragment, 0);
	    	        dialog.show(getActivity().getFragmentManager(), "DialogFragmentPaymentInformation");
	    	        getDialog().dismiss();
	            }
	        });
	        
	        Button chooseCreditCard = (Button)view.findViewById(R.id.choose_creditcard);
	        chooseCreditCard.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {                
	        		
	    	        // Show dialog for credit card entry
	        		DialogFragmentCreditCardInformation dialog =  DialogFragmentCreditCardInformation.newInstance();

	    	        // Follows the same sequence as the other button, with the credit card dialog
	    	        // shown under its own tag.
	    	        ProfileFragment profileFragment = (ProfileFragment)getFragmentManager().findFragmentByTag("profileFragment");
	    	        dialog.setTargetFragment(profileFragment, 0);
	    	        dialog.show(getActivity().getFragmentManager(), "DialogFragmentCreditCardInformation");
	    	        getDialog().dismiss();
	            }
	        });
	        
	        return view;
	    }
}
