// Stand-in for the map extensions' GoogleMap (neither it nor the maps library is served in a form
// that fits). A plain map with no tiles: it keeps the camera, works out the visible region from the
// camera and the view's size (Web Mercator, 256 dp tiles), keeps the markers as child views of the
// MapView and calls the listeners as a device's map does.
package pl.mg6.android.maps.extensions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraChangeListener;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	/** A paused map, as its MapView's owner pauses it, tells no listener of camera changes. */
	boolean paused;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/** World x at zoom 0, in tile units of 256. */
	public static double x(double longitude) {
		return 256 * (longitude + 180) / 360;
	}

	/** World y at zoom 0, in tile units of 256. */
	public static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
	}

	private double scale() {
		return Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
	}

	/** The point's place on the view, in pixels. */
	double[] toScreen(LatLng point) {
		double s = scale();
		return new double[] { (x(point.longitude) - x(camera.target.longitude)) * s + view.getWidth() / 2.0,
				(y(point.latitude) - y(camera.target.latitude)) * s + view.getHeight() / 2.0 };
	}

	LatLng fromScreen(double px, double py) {
		double s = scale();
		double wx = x(camera.target.longitude) + (px - view.getWidth() / 2.0) / s;
		double wy = y(camera.target.latitude) + (py - view.getHeight() / 2.0) / s;
		double n = Math.PI - 2 * Math.PI * wy / 256;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx * 360 / 256 - 180);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
		view.placeMarkers();
		// The listener hears of the camera once it rests, after the caller's own work.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraChangeListener != null && !paused)
					cameraChangeListener.onCameraChange(camera);
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(new LatLngBounds(fromScreen(0, view.getHeight()), fromScreen(view.getWidth(), 0)));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, view, options);
		markers.add(marker);
		view.placeMarkers();
		return marker;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers))
			marker.remove();
	}

	/** The stand-in clusters no markers. */
	public float getMinZoomLevelNotClustered(Marker marker) {
		return 0;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}
}
