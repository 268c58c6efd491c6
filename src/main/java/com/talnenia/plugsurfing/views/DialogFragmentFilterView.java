/*
 * Shows a dialog of checkable filter entries and hands the resulting selection back to the
 * fragment that opened it. The list, the string set and the type come in through the four-argument
 * newInstance and are held in static fields, so every instance reads whatever the latest call
 * stored. onCreate takes the target fragment as the listener. onCreateView then sizes the layout
 * to the entry count, builds MyCustomAdapter over the list and wires the OK, cancel and clear
 * buttons. Selection lives in the States objects themselves, toggled by row taps and checkbox
 * clicks, and OK passes the adapter's list with the type to the listener.
 */
package com.talnenia.plugsurfing.views;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.adapters.DialogListviewAdapterFilterView;
import com.talnenia.plugsurfing.novofleet.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public class DialogFragmentFilterView extends DialogFragment {
    /**
     * Static fields outlive any single dialog instance and are overwritten by each call of the
     * four-argument newInstance.
     */
    private static Context ctx;
	private static ImageView imageView;
	private static ArrayList<States> listStatesLocal;
	private static Set<String> selectCarStringsetLocal;
	private static Integer typeLocal; //type==1 --> plug-filter
	/**
	 * Holds the root view inflated by the latest onCreateView.
	 */
	public View viewLocal;
    int mNum;
    DialogListviewAdapterFilterView dialogAdapter;
	// Target fragment must implement this interface
	public interface DialogFragmentFilterViewClickListener {
		public void onItemClicked(ArrayList<States> selectedStates, Integer type);
		public void onItemClicked(Integer type);
	}
	
	/**
	 * Set in onCreate from the target fragment; a dialog with no target leaves it null, since
	 * casting null does not throw.
	 */
	private DialogFragmentFilterViewClickListener callback;

    /**
     * Stores its inputs in the shared statics rather than in the arguments Bundle, which stays
     * empty. A caller must go through this factory before the dialog is shown, or onCreateView
     * sees the previous call's values or null.
     */
    static DialogFragmentFilterView newInstance(Context caller, ArrayList<States> listStates, Set<String> selectCarStringset, Integer type) {
    	DialogFragmentFilterView f = new DialogFragmentFilterView();
    	ctx = caller;
    	listStatesLocal = listStates;
    	selectCarStringsetLocal = selectCarStringset;
        Bundle args = new Bundle();
        f.setArguments(args);
        
        typeLocal = type;
        return f;
    }
    
    /**
     * Creates a dialog without touching the statics, so it shows whatever list and type an earlier
     * call of the other factory left behind.
     */
    static DialogFragmentFilterView newInstance() {
    	DialogFragmentFilterView f = new DialogFragmentFilterView();
 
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
		        callback = (DialogFragmentFilterViewClickListener) getTargetFragment();
	    } catch (ClassCastException e) {
		        // The target fragment doesn't implement the interface, throw exception
		        throw new ClassCastException("Calling fragment must implement DialogFragmentFilterViewClickListener interface");
	    }
	    
	    setStyle(R.style.cust_dialog_creditcard_data, R.style.cust_dialog_creditcard_data);
	}

	/**
	 * Reads the stored position from the "shared-preferences" file. Because 0 is the default for a
	 * missing key, either coordinate being 0 yields null instead of a LatLng. Needs ctx to have
	 * been set by the four-argument factory.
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
	 * Scales by the system display density and truncates: 50 dp at density 1.5 gives 75 px, and at
	 * 0.75 gives 37 px, not 37.5.
	 */
	public static int dpToPx(int dp)
	{
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.dialogfragment_filterview, 
	            container, false);
	        ListView listView = (ListView)view.findViewById(R.id.listview_Filter);
	        
	        viewLocal = view;
	        
	        /* Resize height of relative layout */
	        if (listStatesLocal != null) {	        	
	        	// Gives each entry 50 dp of height: four entries at density 2.0 give 100 px times
	        	// 4, that is 400 px. With a null list the layout keeps its inflated height.
	        	RelativeLayout relLayout = (RelativeLayout)view.findViewById(R.id.relLayoutDialogFragmentFilterView);
	        	relLayout.getLayoutParams().height = dpToPx(50)*listStatesLocal.size();
	        }
	        	        
	        // The adapter copies the list's references into its own ArrayList, so toggling a state
	        // changes the same States objects the caller passed in. The field is read later by the
	        // button listeners at click time.
	        dataAdapter = new MyCustomAdapter(getActivity(), R.layout.dialogfragment_filterview, 
		              listStatesLocal);
		          listView.setAdapter(dataAdapter);
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	
	            	// Flips the row's checkbox first, then the state's flag, so view and model end
	            	// up agreeing: a selected state gets unchecked and becomes unselected, and the
	            	// reverse.
	            	States state = (States) parent.getItemAtPosition(position);
	                if (state.isSelected()) {
        				((CheckBox) view.findViewById(R.id.checkBoxFilterview)).setChecked(false);
        			}
        			else {
        				((CheckBox) view.findViewById(R.id.checkBoxFilterview)).setChecked(true); 
        			}
                state.setSelected(!state.isSelected());
	            }
	        });
		 
	        Button okButton = (Button)view.findViewById(R.id.okButtonFilterView);
	        okButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {	  
	            	
	            	StringBuffer responseText = new StringBuffer();
			        responseText.append("Selected Countries are...\n");
			 
			        ArrayList<States> stateList = dataAdapter.getStatelist();
			        for(int i=0; i < stateList.size(); i++){
			        	States state = stateList.get(i);
			       }
			        
	        		// Passes the adapter's list, whose States carry the current selection flags,
	        		// together with the type given to the factory, then closes the dialog.
	        		callback.onItemClicked(stateList, typeLocal);
	        	    getDialog().dismiss();
	            }
	        });
	        
	        Button cancelButton = (Button)view.findViewById(R.id.cancelButtonFilterView);
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {                
	                getDialog().dismiss();
	            }
	        });
	        
	        Button clearFilterButton = (Button)view.findViewById(R.id.clearFilterButtonFilterView);
	        clearFilterButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {   
	            	//reset list
	                dataAdapter.resetStateList();
	        		// Resetting only changes the flags; notifyDataSetChanged makes getView run
	        		// again so the visible checkboxes lose their ticks.
	        		dataAdapter.notifyDataSetChanged();
	            }
	        });
	        
	        // requestFeature must run before the dialog's content view is set, which
	        // DialogFragment does after onCreateView returns; the title bar is then hidden along
	        // with this title.
	        getDialog().setTitle(R.string.dialogfragment_creditcardinformation_title);
	        
	        // Hide the dialog's title bar
	        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
	        
	        return view;
	    }
    
    /**
     * Created in onCreateView and read by the OK and clear listeners when they fire.
     */
    MyCustomAdapter dataAdapter = null;
    		       
	    /**
	     * Renders each States entry as a checkbox row, with an icon from the assets when the type
	     * is 1.
	     */
	    public class MyCustomAdapter extends ArrayAdapter<States> {
	 
	        /**
	         * Holds the adapter's own list of references; resetStateList, getStatelist and getView
	         * all work on it.
	         */
	        private ArrayList<States> stateList = new ArrayList<States>();
	 
	        public ArrayList<States> getStatelist() {
	 			return stateList;
	 		}

	 		/**
	 		 * Unselects every entry. The caller must call notifyDataSetChanged to refresh the
	 		 * rows, as the clear button does.
	 		 */
	 		public void resetStateList() {
	 			if (stateList != null) {
	 				for (int i = 0; i < stateList.size(); i++) {
	 		        	States state = stateList.get(i);
	 		        	state.setSelected(false);
	 		        }
	 			}
	 		}

	 		/**
	 		 * Besides copying the references, the constructor also stores the given list back into
	 		 * the outer static listStatesLocal.
	 		 */
	 		public MyCustomAdapter(Context context, int textViewResourceId,
	                ArrayList<States> stateList) {
	            super(context, textViewResourceId, stateList);
	            
	            /* Keep an own copy of the list in the adapter */
	            this.stateList.addAll(stateList);
	            listStatesLocal = stateList;
	        }
	 

	 		@Override
	        public View getView(final int position, View convertView, final ViewGroup parent) {
	 
	             Log.v("ConvertView", String.valueOf(position));
	             
	             final ViewHolder holder;
	
	             // Inflates a row and builds its holder only when no view is recycled; a recycled
	             // view brings its holder in its tag.
	             if (convertView == null) {
	                 LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(
	                         Context.LAYOUT_INFLATER_SERVICE);
	                 convertView = vi.inflate(R.layout.listitem_dialog_filterview, null);
	                 
	                 holder = new ViewHolder();
	                 holder.name = (CheckBox) convertView.findViewById(R.id.checkBoxFilterview);
	                 
	                 convertView.setTag(holder);
	 
	                 // Attached once per inflated row. It finds the current States through the
	                 // checkbox tag rather than capturing one, because the row may later be reused
	                 // for other positions.
	                 holder.name.setOnClickListener( new View.OnClickListener() {  

	                     @Override
	                     public void onClick(View v) { 

	                    	 CheckBox cb = (CheckBox) v;  
	                    	 States _state = (States)cb.getTag();  

	                    	 _state.setSelected(cb.isChecked());
	                     }  
	                 });          
	 
	             } else {
	                 holder = (ViewHolder) convertView.getTag();
	             }
	             
	             ImageView plugIcon = (ImageView)convertView.findViewById(R.id.iconFilterView);
	             

	             States state = stateList.get(position);
	             
	             
	             // Unboxes typeLocal; type 1 shows an icon, any other type hides it.
	             if (typeLocal == 1) {
	            	 /* Image load if called over the filter dialog with the plug images */
	            	 try {
		     			plugIcon.setVisibility(View.VISIBLE);
		     			AssetManager assetManager;
		     	        assetManager = getActivity().getAssets();
		     	        
		     			// Loads the icon from the assets under the entry's name with double quotes
		     			// removed plus ".png"; for example, a name "\"Abc\"" loads Abc.png. A
		     			// missing file is logged and the row is still drawn.
		     			InputStream istr = assetManager.open(state.name.replaceAll("\"", "")+".png");
		     			Drawable d = Drawable.createFromStream(istr, null);
		     			istr.close();
		     			// set image to ImageView
		     			plugIcon.setImageDrawable(d);
		     		}
		     		catch(IOException ex) {
		     			Log.e("", ex.getMessage());
		     		}
	             }
	             else
	             {
	            	 /* Hide the icon if called over a filter dialog without plug images */
	            	 plugIcon.setVisibility(View.GONE);
	             }
	             
	             holder.name.setText(state.getName());
	 				holder.name.setChecked(state.isSelected());
	 				// The tag is set last so the click listener of a recycled row acts on this
	 				// position's state. setChecked does not fire the OnClickListener, so syncing
	 				// the box here does not change the flag.
	 				holder.name.setTag(state);
			         
	             return convertView;
	 
	        }
	 
	        private class ViewHolder {
	 
	            TextView code;
	            CheckBox name;
	        }
	 
	    }
}
