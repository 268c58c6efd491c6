/*
 * Lets the user pick one of the stored payment methods for a connector, or start adding one when
 * none exist. The list, the connector id and the context come in through the list factory and sit
 * in static fields, and onCreate takes the target fragment as the listener. onCreateView shows the
 * add button for an empty list, or otherwise the list through DialogPaymentMethodsListviewAdapter.
 * Each of those two paths ends in a callback to the target fragment and a dismissal, while the
 * cancel button only dismisses.
 */
package com.talnenia.plugsurfing.views;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.adapters.DialogPaymentMethodsListviewAdapter;
import com.talnenia.plugsurfing.datatypes.ChargingStationTemp;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Comparator;

public class DialogFragmentPaymentMethods extends DialogFragment {
    /**
     * These statics are shared by all instances and overwritten by each call of the list factory.
     */
    private static Context ctx;
	private static boolean evse;
	private static ArrayList<PaymentMethod> paymentMethodsListLocal;
	private static ImageView imageView;
	private Button addPaymentMethodBtn;
	private static String evseCodeLocal;
	private static String connectorIdLocal;
    int mNum;

	// Target fragment must implement this interface
	public interface DialogPaymentMethodsClickListener {
		public void onItemClickedAddPaymentMethod();
		public void onItemClicked(PaymentMethod paymentMethod, String connectorId);
	}
	
	/**
	 * Set in onCreate from the target fragment; without a target it stays null, since casting null
	 * does not throw.
	 */
	private DialogPaymentMethodsClickListener callback;

    /**
     * Stores the list and connector id in statics and resets evse to false; the arguments Bundle
     * stays empty.
     */
    static DialogFragmentPaymentMethods newInstance(ArrayList<PaymentMethod> paymentMethodsListArray, String connectorId, Context caller) {
    	DialogFragmentPaymentMethods f = new DialogFragmentPaymentMethods();
    	paymentMethodsListLocal = paymentMethodsListArray;
    	ctx = caller;
 
        Bundle args = new Bundle();
        f.setArguments(args);
        
        connectorIdLocal = connectorId;
        evse = false;
 
        return f;
    }
    
    /**
     * Only stores the image view; the list and connector id keep the values of the latest list
     * factory call.
     */
    static DialogFragmentPaymentMethods newInstance(ImageView imgView) {
    	DialogFragmentPaymentMethods f = new DialogFragmentPaymentMethods();
    	imageView = imgView;
 
        Bundle args = new Bundle();
        f.setArguments(args);
 
        return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
		        // Use the target fragment as listener so we can send events to it
		        callback = (DialogPaymentMethodsClickListener) getTargetFragment();
	    } catch (ClassCastException e) {
		        // The target fragment doesn't implement the interface, throw exception
		        throw new ClassCastException("Calling fragment must implement DialogPaymentMethodsClickListener interface");
	    }
	    
	    setStyle(R.style.cust_dialog, R.style.cust_dialog);
	}

	/**
	 * A 0 coordinate, which is also what getFloat returns for a missing key, yields null. Needs
	 * ctx from the list factory.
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
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.dialogfragment_paymentmethods, 
	            container, false);
	        ListView lv = (ListView)view.findViewById(R.id.listView);
	        addPaymentMethodBtn = (Button)view.findViewById(R.id.addPaymentMethodButton);
	        
	        /* Check whether there are already payment methods or not */
	        if (paymentMethodsListLocal != null && paymentMethodsListLocal.size() == 0)
	        {
	        	// Reached only for a non-null, empty list; a null list takes the else branch just
	        	// like a filled one.
	        	addPaymentMethodBtn = (Button)view.findViewById(R.id.addPaymentMethodButton);
	        	addPaymentMethodBtn.setVisibility(View.VISIBLE);
	        	addPaymentMethodBtn.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {	            		
	        			getDialog().dismiss();
	        			callback.onItemClickedAddPaymentMethod();
	        		}
	        	});
	        }
	        else
	        {
	        	addPaymentMethodBtn.setVisibility(View.GONE);
	        	DialogPaymentMethodsListviewAdapter dialogAdapter;
	        	dialogAdapter = new DialogPaymentMethodsListviewAdapter(this.getActivity(), paymentMethodsListLocal);
	 
	        	// The row position indexes the static list directly, so the adapter must show rows
	        	// in that list's order. The connector id from the factory is sent along with the
	        	// chosen method.
	        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        		@Override
	        		public void onItemClick(AdapterView<?> parent, View view,
	        				int position, long id) {
	        			//send the selected payment method and the connector id
	        			callback.onItemClicked(paymentMethodsListLocal.get(position), connectorIdLocal);
	        			Log.e("paymentMethod", "selected");
	        			getDialog().dismiss();
	        		}
	        	});	       

	        	lv.setAdapter(dialogAdapter);
	        }
	        
	        Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {                
	                getDialog().dismiss();
	            }
	        });

	        getDialog().setTitle(getString(R.string.select_payment_method));
	        return view;
	    }
	 /**
	  * Orders ChargingStationTemp entries ascending by distanceToUserPosition with
	  * Float.compareTo; both distances must be non-null.
	  */
	 public class FileComparator implements Comparator<ChargingStationTemp>{  
		    @Override  
		    public int compare(ChargingStationTemp lhs, ChargingStationTemp rhs) {  
		     return lhs.distanceToUserPosition.compareTo(rhs.distanceToUserPosition);  
		    }  
		}
}
