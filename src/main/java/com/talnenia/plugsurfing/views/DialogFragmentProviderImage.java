/*
 * Shows a provider image in a borderless, custom-styled dialog, scaled to the full screen width
 * with its aspect ratio kept. Both factories store their arguments in static fields rather than in
 * the fragment's arguments bundle. Those values are therefore shared by every instance, and the
 * last factory call decides what onCreateView shows. The station-list factory supplies the context
 * that getUserPosition needs to read the saved user position. FileComparator orders temporary
 * station records by their distance to the user.
 */
package com.talnenia.plugsurfing.views;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.ChargingStationTemp;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Comparator;

public class DialogFragmentProviderImage extends DialogFragment{
	private static ImageView imageView;
	private static Bitmap bitmapLocal;
	private static Context ctx;
	private static ArrayList<ChargingStation> chargingStations;
	int mNum;
	
	public interface DialogClickListener {
		public void onItemClicked(ChargingStation chargingStation);
	}
	
	/**
	 * Sets the shared station list and context; getUserPosition depends on the context stored
	 * here, so this factory must have run before that method is called.
	 */
	static DialogFragmentProviderImage newInstance(ArrayList<ChargingStation> chargingStationsArray, Context context)
	{   
		DialogFragmentProviderImage f = new DialogFragmentProviderImage();
		chargingStations = chargingStationsArray;
		ctx = context;
	   return f;
	}
	
	static DialogFragmentProviderImage newInstance(ImageView imgView, Bitmap bitmap)
	{   
		DialogFragmentProviderImage f = new DialogFragmentProviderImage();
		imageView = imgView;
		bitmapLocal = bitmap;
	   return f;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    // Drops the title bar and applies the app's cust_dialog theme; setStyle only takes effect
	    // before the dialog is created, which is why it runs in onCreate.
	    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cust_dialog);
	}
	
	/**
	 * Sorts in ascending order by distanceToUserPosition, delegating to that field's own
	 * compareTo, so a sorted list puts the nearest record first.
	 */
	public class FileComparator implements Comparator<ChargingStationTemp> {           
        @Override
        public int compare(ChargingStationTemp lhs, ChargingStationTemp rhs) {
			return lhs.distanceToUserPosition.compareTo(rhs.distanceToUserPosition);
        }
    }
	
	public LatLng getUserPosition(){
		
		// Reads the coordinates from the private shared-preferences file; a missing key yields the
		// default 0.
		SharedPreferences sharedPref = ctx.getSharedPreferences("shared-preferences", Context.MODE_PRIVATE);
		
		float latitude = sharedPref.getFloat("current-user-position-latitude", 0);
		float longitude = sharedPref.getFloat("current-user-position-longitude", 0);
		
		// If either coordinate is 0, the method returns null instead of a position, so a stored
		// value of exactly 0 is treated the same as no saved position.
		if(latitude != 0 && longitude != 0)
			return new LatLng(latitude, longitude);
		else
			return null;
		
	}
	
	@SuppressLint("NewApi") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialogfragment_providerimage, container, false);
		
		ImageView iv = (ImageView)view.findViewById(R.id.providerImage);
		// Only the image factory sets the bitmap; without it the dialog stays empty.
		if (bitmapLocal == null)
			return view;
		
		// The image width is the full display width in pixels, and the height follows from the
		// bitmap's height-to-width ratio. For example, a 400x300 bitmap on a 1080-pixel-wide
		// display gives a ratio of 0.75 and a height of 810.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		double bitmapHeight = bitmapLocal.getHeight();
		double bitmapWidth = bitmapLocal.getWidth();
		double ratio = bitmapHeight / bitmapWidth;
		
		// define width of dialog and height
		iv.getLayoutParams().width = width;
		iv.getLayoutParams().height = (int)(width * ratio);
		
		iv.setImageBitmap(bitmapLocal);
		
		return view;
	}
}
