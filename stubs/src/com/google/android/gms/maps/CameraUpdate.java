// Stand-in for the maps library's CameraUpdate (the library is not served): works out the new
// camera from the current one and the map's size in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	public abstract CameraPosition apply(CameraPosition current, int width, int height);
}
