// Stand-in for the maps library's BitmapDescriptor (the library is not served): a drawable
// resource, or for a default marker the hue of a plain dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
