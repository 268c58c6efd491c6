// Stand-in for the maps library's BitmapDescriptorFactory (the library is not served).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_ORANGE = 30.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
