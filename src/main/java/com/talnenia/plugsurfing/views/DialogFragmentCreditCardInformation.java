/*
 * Shows a dialog where the user types a card number, cardholder name, CVC, expiry month and expiry
 * year, and hands those five texts to the fragment set as its target. onCreate casts the target
 * fragment to the listener interface and picks the dialog style; onCreateView inflates the layout,
 * binds the five fields and wires the submit and cancel buttons. Submit passes the raw texts
 * unchecked together with the dialog, leaving closing to the listener, while cancel dismisses the
 * dialog here. A context stored statically by newInstance(Context) is shared by all instances and
 * read by getUserPosition.
 */
package com.talnenia.plugsurfing.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

// Fragment for letting the user enters his credit card information
public class DialogFragmentCreditCardInformation extends DialogFragment {
	
	/**
	 * Implemented by the target fragment; it gets each field's text as typed, empty strings
	 * included, plus the Dialog so it can close it after handling the data.
	 */
	public interface DialogFragmentCreditCardInformationClickListener
	{
		void onItemClickedCreditCardInformation(String card_nr, String cardholder_name, String cvc, String expiration_month, String expiration_year, Dialog dialogFragment);
	}
	
	public EditText cardNr;
	public EditText cardholderName;
	public EditText cvc;
	public EditText expiration_month;
	public EditText expiration_year;
	
	private DialogFragmentCreditCardInformationClickListener callback;
    /**
     * Create a new instance, remembering the given context.
     */
	static DialogFragmentCreditCardInformation newInstance(Context context) {
    	// Like newInstance(), this variant sets an empty arguments bundle. The context goes into the
    	// static ctx, which every instance shares and getUserPosition reads.
    	DialogFragmentCreditCardInformation f = new DialogFragmentCreditCardInformation();
    	
    	// Stored as the application context, so the static field holds no activity; it stays set
    	// for later instances, including those made with newInstance().
    	ctx = context.getApplicationContext();
    	f.setArguments(new Bundle());

        return f;
    }
	
	static DialogFragmentCreditCardInformation newInstance() 
	{
		DialogFragmentCreditCardInformation f = new DialogFragmentCreditCardInformation();

        // Supply an empty arguments bundle.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }
	
	int mNum;
	
	private static Context ctx; 
	private static int connectorIdLocal;
	private static ImageView imageView;
	private static ArrayList<PaymentMethod> paymentMethodsListLocal;

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // This makes sure that the calling fragment has implemented
        // the callback interface. 
        try 
        {
        	// The caller must set the target fragment before the dialog is created; a target of
        	// another type makes this cast fail, and the failure is rethrown with its own message.
        	callback = (DialogFragmentCreditCardInformationClickListener) getTargetFragment();
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException("Calling fragment must implement DialogPaymentMethodsClickListener interface");
        }
        // Both factories give an empty bundle, so "num" reads as 0 and (0 - 1) % 6 is -1 in Java,
        // which falls to the default branch; every branch sets the same style anyway.
        mNum = getArguments().getInt("num");

        switch ((mNum-1) % 6) 
        {
        case 1: setStyle(R.style.cust_dialog_creditcard_data, R.style.cust_dialog_creditcard_data); break;
        default:
            switch ((mNum-1) % 6) {
            case 4:
            default: setStyle(R.style.cust_dialog_creditcard_data, R.style.cust_dialog_creditcard_data); break;
            }
            break;
        }
    }
    
    public LatLng getUserPosition()
    {
    	// Depends on ctx, which only newInstance(Context) sets.
    	SharedPreferences sharedPref = ctx.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
		
		float currentUserPositionLatitude = sharedPref.getFloat("current-user-position-latitude", 0);
		float currentUserPositionLongitude = sharedPref.getFloat("current-user-position-longitude", 0);
		
		LatLng currentUserPositionObject;
		
		// Both coordinates default to 0 when nothing is saved, and a zero in either one yields
		// null: a saved latitude of 0 with longitude 13.4, for example, counts as no position.
		if(currentUserPositionLatitude != 0 && currentUserPositionLongitude != 0)
		{
			currentUserPositionObject = new LatLng(currentUserPositionLatitude, currentUserPositionLongitude);
		}
		else
		{
			currentUserPositionObject = null;
		}
		
		return currentUserPositionObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.dialogfragment_creditcardinformation, container, false);
        
        cardNr = (EditText)v.findViewById(R.id.cardnr_textfield);
        cardholderName = (EditText)v.findViewById(R.id.cardholder_textfield);
        cvc = (EditText)v.findViewById(R.id.cvc_textfield);
        expiration_month = (EditText)v.findViewById(R.id.expiration_month_textfield);
        expiration_year = (EditText)v.findViewById(R.id.expiration_year_textfield);
        
        Button submitData = (Button)v.findViewById(R.id.submitCreditcardData);
        submitData.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				// The texts are read at click time, so edits made up to the click are included.
				callback.onItemClickedCreditCardInformation(cardNr.getText().toString(), cardholderName.getText().toString(), cvc.getText().toString(), expiration_month.getText().toString(), expiration_year.getText().toString(), getDialog());
				
			}
        });
        
        Button cancel = (Button)v.findViewById(R.id.cancelCreditcardData);
        cancel.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				getDialog().dismiss();
			}
        });
        
        getDialog().setTitle(R.string.dialogfragment_creditcardinformation_title);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }
    
}
