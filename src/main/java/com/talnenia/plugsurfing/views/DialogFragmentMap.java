/*
 * Lists charging stations in a dialog, nearest first, and reports the tapped one to the fragment
 * that opened it. The stations and the context come in through the list factory and sit in static
 * fields, and onCreate takes the target fragment as the listener. onCreateView copies each
 * station's location and name into a ChargingStationTemp, together with its distance in kilometres
 * to the stored user position. It sorts these with FileComparator and shows them through
 * DialogListviewAdapter. A row tap passes the sorted entry at that position back and dismisses the
 * dialog.
 */
package com.talnenia.plugsurfing.views;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.adapters.DialogListviewAdapter;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.ChargingStationTemp;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.mg6.android.maps.extensions.utils.LatLngUtils;

public class DialogFragmentMap extends DialogFragment {
    /**
     * These statics are shared by all instances, so the list shown is whichever the latest call of
     * the list factory stored.
     */
    private static Context ctx;
	private static List<ChargingStation> chargingStations;
	private static ImageView imageView;
    int mNum;

	// Target fragment must implement this interface
	public interface DialogClickListener {
		public void onItemClicked(ChargingStationTemp chargingStation);
	}
	
	/**
	 * Set in onCreate; casting a null target does not throw, so a dialog without a target fragment
	 * leaves it null.
	 */
	private DialogClickListener callback;

    /**
     * Keeps the application context rather than the caller itself, and leaves the arguments Bundle
     * empty.
     */
    static DialogFragmentMap newInstance(List<ChargingStation> chargingStationsArray, Context caller) {
    	DialogFragmentMap f = new DialogFragmentMap();
    	chargingStations = chargingStationsArray;
    	ctx = caller.getApplicationContext();
 
        Bundle args = new Bundle();
        f.setArguments(args);
 
        return f;
    }
    
    /**
     * Only stores the image view; the station list and context stay as earlier calls left them.
     */
    static DialogFragmentMap newInstance(ImageView imgView) {
    	DialogFragmentMap f = new DialogFragmentMap();
    	imageView = imgView;
 
        Bundle args = new Bundle();
        f.setArguments(args);
 
        return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Verify that the target fragment implements the callback interface
	    try {
		        // Use the target fragment as listener so we can send events to it
		        callback = (DialogClickListener) getTargetFragment();
	    } catch (ClassCastException e) {
		        // The target fragment doesn't implement the interface, throw exception
		        throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
	    }
	    
	    setStyle(R.style.cust_dialog, R.style.cust_dialog);
	}

	/**
	 * Returns null when either stored coordinate is 0, which is also the default for a missing
	 * key; for example, latitude 48.1 with longitude 0 gives null.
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
	        View view = inflater.inflate(R.layout.listview_dialog, 
	            container, false);
	        ListView listView = (ListView)view.findViewById(R.id.listView);
	        // Both statics are gone when the process was restarted: the dialog then lists nothing.
	        List<ChargingStation> list_origin = chargingStations != null ? chargingStations : new ArrayList<ChargingStation>();
	        //sort by distance to the user position
	        list_sorted = new ArrayList<ChargingStationTemp>();
	        
	        // Skips the preference lookup when ctx was never set, falling back to having no
	        // position.
	        LatLng currentUserPosition = ctx != null ? getUserPosition() : null;
	        for (int i = 0; i < list_origin.size(); i++)
	        {
	        	 ChargingStationTemp charginStationTemp = new ChargingStationTemp();
	  
	        	 charginStationTemp.geoData = list_origin.get(i).geoData;
	  
	        	 charginStationTemp.name = list_origin.get(i).name;
	        	 
	        	 Float distanceValueLhs;
	        	 // Converts metres to kilometres, e.g. 2500 m becomes 2.5. Without a stored position
	        	 // every distance is 0, and the list keeps its order.
	        	 distanceValueLhs = currentUserPosition == null ? 0f : (float) (LatLngUtils.distanceBetween(currentUserPosition, list_origin.get(i).geoData)/1000.0);
	  
	        	 charginStationTemp.distanceToUserPosition = distanceValueLhs;
	        	 
	        	 list_sorted.add(charginStationTemp);
	        }
	        // Sorts ascending by kilometres. Collections.sort is stable, so stations at equal
	        // distance keep the order of the original list.
	        Collections.sort(list_sorted, new FileComparator());
	        
	        DialogListviewAdapter dialogAdapter;
 
	        dialogAdapter = new DialogListviewAdapter(this.getActivity(), list_sorted);
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	
	            	// list_sorted is a field holding the same list the adapter shows, so the
	            	// tapped position maps to the entry the user saw.
	            	callback.onItemClicked(list_sorted.get(position));
	        	    getDialog().dismiss();
	            }
	        });
	  
	        listView.setAdapter(dialogAdapter);

	        getDialog().setTitle(getString(R.string.charging_stations));
	        return view;
	    }
	 /**
	  * Rebuilt on each onCreateView; holds the copies shown in the list.
	  */
	 ArrayList<ChargingStationTemp> list_sorted;
	 /**
	  * Orders entries by distanceToUserPosition with Float.compareTo. Both values must be
	  * non-null, which onCreateView ensures by setting a distance on every entry.
	  */
	 public class FileComparator implements Comparator<ChargingStationTemp>{  
		    @Override  
		    public int compare(ChargingStationTemp lhs, ChargingStationTemp rhs) {  
		     return lhs.distanceToUserPosition.compareTo(rhs.distanceToUserPosition);  
		    }  
		}
}
