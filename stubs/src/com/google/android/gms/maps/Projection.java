// Stand-in for the maps library's Projection (the library is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final VisibleRegion region;

	public Projection(LatLngBounds bounds) {
		region = new VisibleRegion(bounds);
	}

	public VisibleRegion getVisibleRegion() {
		return region;
	}
}
