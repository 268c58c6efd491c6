// Stand-in for the map extensions' LatLngUtils (not served in a form that fits).
package pl.mg6.android.maps.extensions.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LatLngUtils {
	/** The distance in metres along the earth's surface. */
	public static float distanceBetween(LatLng from, LatLng to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		return result[0];
	}
}
