// Stand-in for the maps library's CameraUpdateFactory (the library is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import pl.mg6.android.maps.extensions.GoogleMap;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(latLng, current.zoom);
			}
		};
	}

	/**
	 * The largest zoom at which the bounds, plus padding on each side, fit the map. As in the
	 * library, a map that has no size yet, before its layout, refuses it.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				if (width == 0 || height == 0)
					throw new IllegalStateException("newLatLngBounds: the map has no size yet; its view is not laid out");
				double dx = Math.abs(GoogleMap.x(bounds.northeast.longitude) - GoogleMap.x(bounds.southwest.longitude));
				double dy = Math.abs(GoogleMap.y(bounds.southwest.latitude) - GoogleMap.y(bounds.northeast.latitude));
				double zx = log2(Math.max(1, width - 2 * padding) / Math.max(dx, 1e-9));
				double zy = log2(Math.max(1, height - 2 * padding) / Math.max(dy, 1e-9));
				float zoom = (float) Math.max(0, Math.min(21, Math.min(zx, zy)));
				return new CameraPosition(bounds.getCenter(), zoom);
			}
		};
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
