// Stand-in for the map extensions' MapView (not served in a form that fits): a plain view that
// shows the markers at their places; a tap on the map itself calls the map-click listener.
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GoogleMap getExtendedMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.paused = false;
	}

	public void onPause() {
		map.paused = true;
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	void placeMarkers() {
		for (Marker marker : map.markers) {
			double[] p = map.toScreen(marker.getPosition());
			int size = (int) (24 * getResources().getDisplayMetrics().density);
			LayoutParams params = new LayoutParams(size, size);
			params.leftMargin = (int) p[0] - size / 2;
			params.topMargin = (int) p[1] - size;
			marker.view.setLayoutParams(params);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeMarkers();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null)
			map.mapClickListener.onMapClick(map.fromScreen(event.getX(), event.getY()));
		return true;
	}
}
