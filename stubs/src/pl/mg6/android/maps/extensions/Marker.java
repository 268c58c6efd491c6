// Stand-in for the map extensions' Marker (not served in a form that fits): shown as an image on
// the MapView; a tap on it calls the map's marker-click listener.
package pl.mg6.android.maps.extensions;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Marker {
	private final GoogleMap map;
	private final MapView mapView;
	private final MarkerOptions options;
	final ImageView view;

	Marker(GoogleMap map, MapView mapView, MarkerOptions options) {
		this.map = map;
		this.mapView = mapView;
		this.options = options;
		view = new ImageView(mapView.getContext());
		view.setContentDescription(options.title);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Marker.this.map.markerClickListener != null)
					Marker.this.map.markerClickListener.onMarkerClick(Marker.this);
			}
		});
		setIcon(options.icon);
		mapView.addView(view);
	}

	public Object getData() {
		return options.data;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** The stand-in clusters no markers, so each marker stands for itself alone. */
	public List<Marker> getMarkers() {
		return Collections.singletonList(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
		if (icon != null && icon.resourceId != 0) {
			view.setImageResource(icon.resourceId);
		} else if (icon != null) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(Color.HSVToColor(new float[] { icon.hue, 1, 1 }));
			dot.setIntrinsicWidth(24);
			dot.setIntrinsicHeight(24);
			view.setImageDrawable(dot);
		}
	}

	public void remove() {
		map.markers.remove(this);
		mapView.removeView(view);
	}
}
