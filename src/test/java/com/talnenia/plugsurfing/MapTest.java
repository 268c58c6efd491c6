/*
 * Checks the map screen against the stub's stations: markers and their availability icons, the
 * station list sorted by distance, the details panel with rating, comments, calls and photo
 * upload, and place search. Each test logs in through AppTest and, where stations matter, waits in
 * mapWithStations until the markers are drawn; markers are found by their content description,
 * which holds the station title. googleMap reaches the extended map inside CustomMap for camera
 * checks, and icon reads which drawable resource a marker's image was built from.
 */
package com.talnenia.plugsurfing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.views.CameraActivity;
import com.talnenia.plugsurfing.views.MainActivity;
import com.talnenia.plugsurfing.views.MapFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import pl.mg6.android.maps.extensions.GoogleMap;

public class MapTest extends AppTest {

	private static GoogleMap googleMap(MainActivity main) {
		return ((com.talnenia.plugsurfing.views.CustomMap) main.findViewById(R.id.map)).getExtendedMap();
	}

	/**
	 * Robolectric's drawable shadow records the resource id a drawable came from, so icons are
	 * compared as resources rather than pixels; a title with no marker makes this throw.
	 */
	private static int icon(MainActivity main, String station) {
		return shadowOf(((ImageView) marker(main, station)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void visibleStationsGetOneMarkerEachDrawnByAvailability() throws Exception {
		MainActivity main = login("driver", "secret1");
		mapWithStations(main);
		// One icon per availability state: available, occupied and unknown.
		assertEquals(R.drawable.mapicon1_available, icon(main, "Kantstrasse 2"));
		assertEquals(R.drawable.mapicon1_occupied, icon(main, "Fasanenstrasse 3"));
		assertEquals(R.drawable.mapicon1_unknown, icon(main, "Joachimsthaler Strasse 4"));
		// A station outside the visible region gets no marker at all.
		assertNull("another city's stations are not in the region", marker(main, "Hamburg Jungfernstieg 1"));
		List<JSONObject> loads = server.received("stations");
		// The stub records for each request whether it arrived over TLS; the newest station load
		// must have.
		assertTrue("the position and filters go over TLS", loads.get(loads.size() - 1).getBoolean("secure"));
	}

	@Test
	public void stationListShowsNearestFirstAndMovesTheCamera() throws Exception {
		MainActivity main = login("driver", "secret1");
		// Before any station has loaded, the list button only toasts that there are none.
		main.findViewById(R.id.btn_list).performClick();
		waitForToast(text(R.string.no_charging_stations));
		mapWithStations(main);
		main.findViewById(R.id.btn_list).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("MapDialogFragment") != null);
		DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("MapDialogFragment");
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView);
		// Every character but digits and dots is dropped from the distance labels, so comparing
		// the first and last rows shows nearest-first order.
		float first = Float.parseFloat(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.distance)).getText().toString().replaceAll("[^0-9.]", ""));
		float last = Float.parseFloat(((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.distance)).getText().toString().replaceAll("[^0-9.]", ""));
		assertTrue(first <= last);
		// Picking the last row moves the camera to that station at zoom 16.
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> googleMap(main).getCameraPosition().zoom == 16);

		// With no stored position the list still opens, without distances.
		noStoredPosition();
		// The earlier dialog must be gone before the button can open a new one.
		waitFor(() -> main.getFragmentManager().findFragmentByTag("MapDialogFragment") == null);
		main.findViewById(R.id.btn_list).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag("MapDialogFragment") != null);
		ListView unsorted = (ListView) ((DialogFragment) main.getFragmentManager().findFragmentByTag("MapDialogFragment")).getDialog().findViewById(R.id.listView);
		assertEquals("---", ((TextView) unsorted.getAdapter().getView(0, null, unsorted).findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void markerTapShowsDetailsPhotoAndQuestion() throws Exception {
		MainActivity main = login("driver", "secret1");
		mapWithStations(main);
		marker(main, "Kantstrasse 2").performClick();
		// The details arrive from the server: either the opening times or the question text shows
		// they have loaded.
		waitFor(() -> "Mon-Fri 07:00-20:00".equals(((TextView) main.findViewById(R.id.detailedOpeningTimesDescription)).getText().toString())
				|| ((TextView) main.findViewById(R.id.questionTextview)).getText().length() > 0);
		waitFor(() -> ((TextView) main.findViewById(R.id.questionTextview)).getText().toString().contains("rate"));
		assertEquals("Kantstrasse 2", ((TextView) main.findViewById(R.id.nameOfProvider)).getText().toString());
		RatingBar stars = (RatingBar) main.findViewById(R.id.ratingBar);
		// Four stars are set, and the request sent carries replyValue "3", one below the stars
		// shown.
		stars.setRating(4);
		waitForToast(text(R.string.toast_feedback_submitted));
		assertEquals("3", server.received("submitFeedback").get(0).getJSONObject("request").getString("replyValue"));

		// route and call
		main.findViewById(R.id.navigateTo).performClick();
		// Navigation opens an intent whose data names the station's street.
		assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("Kantstrasse"));
		main.findViewById(R.id.hotlineIcon).performClick();
		// The hotline icon places a call at once (ACTION_CALL) to the station's number.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+49302222222", call.getData().toString());

		// comment
		main.findViewById(R.id.postCommentBtn).performClick();
		// An empty comment is refused with a toast; the filled one is then sent as commentText.
		waitForToast(text(R.string.toast_commentbox_empty));
		((TextView) main.findViewById(R.id.commentTextbox)).setText("Both plugs work");
		main.findViewById(R.id.postCommentBtn).performClick();
		waitForToast(text(R.string.toast_comment_submitted));
		assertEquals("Both plugs work", lastRequest("submitComment").getString("commentText"));

		// photo upload: the button opens the camera screen, which the camera app answers with a picture
		main.findViewById(R.id.takePictureBtn).performClick();
		// The upload button opens CameraActivity for a result, which itself asks the camera app
		// for a picture with ACTION_IMAGE_CAPTURE.
		Intent toCamera = shadowOf(main).getNextStartedActivityForResult().intent;
		CameraActivity camera = start(CameraActivity.class, toCamera);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// On the picture, CameraActivity finishes; its result code and intent are handed back to
		// the main screen as Android would deliver them.
		assertTrue(camera.isFinishing());
		shadowOf(main).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		waitForToast(text(R.string.toast_image_upload_success));
		// Opening the same marker again loads the uploaded photo as a bitmap.
		marker(main, "Kantstrasse 2").performClick();
		ImageView photo = (ImageView) main.findViewById(R.id.providerPicture);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		// Without a stored position the panel shows no distance, and a detached screen clears none.
		noStoredPosition();
		// A MapFragment never added to an activity; the call must return without throwing.
		new MapFragment().clearUserPosition();
		marker(main, "Fasanenstrasse 3").performClick();
		waitFor(() -> "Fasanenstrasse 3".equals(((TextView) main.findViewById(R.id.nameOfProvider)).getText().toString()));
		// "---" stands in the distance field when no position is stored.
		assertEquals("---", ((TextView) main.findViewById(R.id.distanceToProvider)).getText().toString());
	}

	@Test
	public void placeSearchMovesTheMapOrToasts() throws Exception {
		MainActivity main = login("driver", "secret1");
		// The search box is the action view of the options menu's first item.
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().getItem(0).getActionView();
		search.setQuery("Atlantis", true);
		waitForToast(text(R.string.toast_place_not_found));
		// Index 2 leaves the map; a found place must switch back to the map screen before moving
		// the camera.
		main.displayView(2);
		search.setQuery("Hamburg", true);
		waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof MapFragment);
		// The camera centres near 53.567 north, 10.03 east for Hamburg.
		waitFor(() -> Math.abs(googleMap(main).getCameraPosition().target.latitude - 53.567) < 0.01);
		LatLng centre = googleMap(main).getCameraPosition().target;
		assertEquals(10.03, centre.longitude, 0.01);
		// Hamburg's whole box (53.3951 to 53.7394 north, 9.7316 to 10.3253 east) is in view, at a city
		// zoom; its width fills the map's, to within rounding.
		LatLngBounds region = googleMap(main).getProjection().getVisibleRegion().latLngBounds;
		assertTrue(region.southwest.latitude <= 53.3951 && region.northeast.latitude >= 53.7394);
		assertTrue(region.southwest.longitude < 9.7316 + 1e-6 && region.northeast.longitude > 10.3253 - 1e-6);
		// A zoom above 8 keeps the view at city scale rather than a country.
		assertTrue(googleMap(main).getCameraPosition().zoom > 8);
		// On the map itself, whose view already has its size, the camera moves at once.
		search.setQuery("Munich", true);
		waitFor(() -> Math.abs(googleMap(main).getCameraPosition().target.latitude - 48.155) < 0.01);
	}
}
