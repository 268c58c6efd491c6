// Stand-in for the maps library's UiSettings (the library is not served): the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
