/*
 * Shows charging stations as markers on a Google map and fills a sliding-up detail panel for the
 * tapped station. Camera moves are debounced by a two-second timer, after which the visible region
 * goes out as a center-and-radius request through the ChargingStationManager singleton, whose
 * local broadcasts then call reloadMapMarkers. A marker tap starts a detail request, and every
 * APIManager result comes back to taskCompletionResult, which dispatches on the request object's
 * class. Starting a charge runs a payment dialog, a start request, a database insert of the
 * session row and a repeating status-check alarm that a broadcast later cancels.
 */
package com.talnenia.plugsurfing.views;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.demo.service.app.CommonUtilities;
import com.google.android.gcm.demo.service.app.ServerUtilities;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.ChargingStationBaseAPIObject;
import com.talnenia.plugsurfing.api.ChargingStationDetailAPIObject;
import com.talnenia.plugsurfing.api.ChargingStationImageAPIObject;
import com.talnenia.plugsurfing.api.GetFeedbackAPIObject;
import com.talnenia.plugsurfing.api.RegisterAndroidDeviceAPIObject;
import com.talnenia.plugsurfing.api.StartChargingAPIObject;
import com.talnenia.plugsurfing.api.SubmitCommentAPIObject;
import com.talnenia.plugsurfing.api.SubmitFeedbackAPIObject;
import com.talnenia.plugsurfing.api.UploadImageAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.ChargingStationDetailed;
import com.talnenia.plugsurfing.datatypes.ChargingStationImageObject;
import com.talnenia.plugsurfing.datatypes.ChargingStationTemp;
import com.talnenia.plugsurfing.datatypes.ConnectorData;
import com.talnenia.plugsurfing.datatypes.FeedbackObject;
import com.talnenia.plugsurfing.datatypes.LatLngBoundingbox;
import com.talnenia.plugsurfing.datatypes.PaymentMethod;
import com.talnenia.plugsurfing.datatypes.StartChargingObject;
import com.talnenia.plugsurfing.datatypes.UserComment;
import com.talnenia.plugsurfing.global.ChargingStationManager;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.ActivityState;
import com.talnenia.plugsurfing.helpers.CustomScrollView;
import com.talnenia.plugsurfing.helpers.DateManager;
import com.talnenia.plugsurfing.helpers.DownloadImageTask;
import com.talnenia.plugsurfing.helpers.IOnTaskCompleted;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;
import com.talnenia.plugsurfing.service.CheckStatusService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.utils.LatLngUtils;

/**
 * The fragment is itself the listener for map camera and marker events, location fixes, the
 * station list and payment-method dialogs, and the completion callbacks of APIManager and
 * DownloadImageTask, so all of those paths end in methods of this class.
 */
public class MapFragment extends PlugsurfingFragment implements
	DialogFragmentPaymentMethods.DialogPaymentMethodsClickListener,
	IOnTaskCompleted, GlobalDefines.TaskDelegate, DialogFragmentMap.DialogClickListener, LocationListener,
	GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

	/**
	 * The single progress dialog owned by showLoadingDialog and hideLoadingDialog; it is null
	 * whenever no such dialog is on screen.
	 */
	private ProgressDialog dialog;
	private static final String TAG = "DemoActivity";

	public static final String EXTRA_MESSAGE = "com.talnenia.plugsurfing.MESSAGE";
	public static final String NOTIFICATION = "com.talnenia.plugsuring.service.receiver";
	private static final int REQUEST_CODE_FUEL_CARD_SCANNER = 3;
	private static final int REQUEST_CODE_QR_CODE_SCANNER = 1;
	/**
	 * Sent with the camera activity in onCreateView; onActivityResult handles only this request
	 * code.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final String RESULT_CONNECTOR_ID = "result_connector_id";
	public static final String RESULT_STATION_NAME = "result_station_name";

	GoogleCloudMessaging gcm;

	String regId;
	private AlarmManager alarm;
	private PendingIntent pintent;

	private AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Debounce timer for camera moves. onCameraChange cancels and replaces it on every move, and
	 * onPause cancels it. It stays null until the first camera change.
	 */
	private Timer mapReloadTimer;
	/**
	 * True once the orange user-position marker is on the map. onLocationChanged resets it to
	 * false so addLocationMarker draws the marker again at the new fix.
	 */
	public Boolean alreadyAdded;

	/**
	 * True while a station's details are open. While set, camera moves neither schedule nor
	 * perform a reload of stations, so the camera animation started by a marker tap does not
	 * refill the map.
	 */
	public Boolean detailsShown;
	public Boolean searchExecuted;
	private Boolean submittingComment;
	private String editTextBoxContent;
	/**
	 * The filtered-station list read by reloadMapMarkers; the UI-thread runnable there iterates it
	 * after the method itself may have returned.
	 */
	private CopyOnWriteArrayList<ChargingStation> list;
	private TextView commentTextview;
	private Button postCommentBtn;
	Bitmap croppedBitmap;
	/**
	 * Id of the station whose details were last parsed; makeApiCall sends the camera picture as an
	 * upload for this station.
	 */
	private String chargingStationId;

	private RelativeLayout.LayoutParams pricesLayoutParams;
	LinearLayout.LayoutParams textview_left;
	LinearLayout.LayoutParams textview_right;
	private EditText commentBox;

	private LocationManager locationManager;
	private String filterString;
	private CustomMap mapView;
	private GoogleMap googleMap;
	/**
	 * Stations that already have a marker, so repeated reloads do not stack duplicates. Replacing
	 * it with an empty list makes the next reloadMapMarkers clear the whole map and redraw every
	 * station.
	 */
	private ArrayList<ChargingStation> stationAlreadyAddedAsMarker;
	private View view;
	private RelativeLayout loadingView;
	private ChargingStationDetailed chargingStationDetailed;
	private RelativeLayout providerImageLayout;
	private ImageView providerImageView;
	private TextView providerLoadingText;

	/**
	 * Row for the current charging session, built in two steps: setContentValuesToStartSession
	 * fills station data, and a successful start response adds session fields before it is
	 * inserted and replaced by an empty row.
	 */
	private ContentValues chargingSessionContentValues = new ContentValues();
	private RatingBar rBar;
	private RelativeLayout.LayoutParams layoutParamsRelLayout;
	public LinearLayout slidingUpLinearLayout;
	private CustomScrollView scrollview;
	public SlidingUpPanelLayout layout;
	private FeedbackObject feedback;

	/**
	 * This and the following size fields are in dp and are chosen by setConnectorButtons from the
	 * screen width; setSlidingUpPanelData reads icon_size and icon_size_width afterwards.
	 */
	private int icon_size;
	private int icon_size_width;
	private int layoutParams_margin;
	private int layoutParams2_margin;
	private int layoutParams3_margin_left;
	private int layoutParams3_margin_top;
	private int layoutParams3_general;
	private int layoutParams4_margin_top;
	private int paramsForDynamicAddition_size;
	private int textsize;
	private int j;
	private int textsize_small;
	/**
	 * Milliseconds a camera move must stay still before the visible region is requested, two
	 * seconds here.
	 */
	private final int timerDelay = 2000;
	/**
	 * Marker icons built once in setIcons and reused for every station marker in reloadMapMarkers.
	 */
	private BitmapDescriptor iconDescriptor_available;
	private BitmapDescriptor iconDescriptor_occupied;
	private BitmapDescriptor iconDescriptor_unknown;
	/**
	 * The marker of the selected station. Its icon is refreshed on selection and restored by
	 * setMapIcon when the selection changes or the map is tapped.
	 */
	private Marker currentMarker;
	private String savedUsername;
	/**
	 * Connectors of the station shown in the panel, indexed by a button id minus an offset in
	 * setContentValuesToStartSession.
	 */
	private ArrayList<ConnectorData> currentConnectorList;
	private ChargingStationDetailed currentChargingStationTemp;
	/**
	 * Availability string of the selected station when it was tapped; it picks the icon suffix in
	 * setMapIcon and is compared again in setConnectorButtons.
	 */
	private String currentMarkerAppearance;
	private List<Fragment> myDefaultFragments;
	private String currentEvseCodeID;
	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
	/**
	 * True from onCreate until the first onCreateView, which then clears the stored user position
	 * and asks for a fresh location fix just once.
	 */
	private boolean isCreated = false;
	/**
	 * Prefix of the drawable names for station markers; the suffixes _available, _occupied and
	 * _unknown are appended to pick a state.
	 */
	private String iconName = "mapicon1";
	public APIManager apiManagerChargingStationDetail;
	public APIManager apiManagerObjectStartChargingSession;
	public Marker locationMarker;
	/**
	 * The list entry of the selected station, used to rebuild its marker and choose its icon.
	 */
	private ChargingStation currentChargingStationBaseTemp;
	private int panel_height;
	/**
	 * Separator used by convertArrayToString and convertStringToArray; split treats it as a
	 * regular expression.
	 */
	public static String strSeparator = ",";

	/**
	 * @category Receiver that cancels the status check alarm of the
	 *           CheckStatusService.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("receiver", "received");
			Intent serviceIntent = new Intent(getActivity(),
					CheckStatusService.class);
			pintent = PendingIntent.getService(getActivity(), 0,
					serviceIntent, 0);
			alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			if (alarm != null && pintent != null) {
				alarm.cancel(pintent);
				Log.e("alarmCancel", "cancelled");
			} else {
				showToast("Error cancelling alarmmanager");
				try {
					alarm.cancel(pintent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("alarmCancel", e.getMessage());
				}
			}
		}

	};

	/**
	 * Runs once per fragment instance, before any view exists. The two local receivers registered
	 * here stay until onDestroy. Push registration starts only when the preferences mark the user
	 * as logged in.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		alreadyAdded = false;
		searchExecuted = false;
		this.isCreated = true;

		/**** START get Total memory ***/
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		Log.v("onCreate", "maxMemory:" + Long.toString(maxMemory));
		/**** END get Total memory ***/

		stationAlreadyAddedAsMarker = new ArrayList<ChargingStation>();
		// Kept for the whole fragment life; updateGPSPosition registers this fragment with it and
		// onPause and onLocationChanged remove those updates.
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				stationsUpdatedMessageReceiver,
				new IntentFilter("charging-station-collection-updated"));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				loadingFinishedMessageReceiver,
				new IntentFilter("charging-station-collection-loading-finished"));

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		savedUsername = sharedPref.getString("user-name", null);
		sharedPref.getString("user-password", null);
		if (sharedPref.getBoolean("user-is-logged-in", false)) {
			registerToGCMS();
		}

		// MapsInitializer must run before BitmapDescriptorFactory can build icons, so setIcons
		// comes after it; when Play services are missing the icons stay null and a toast is shown.
		try {
			MapsInitializer.initialize(getActivity());
			setIcons();
		} catch (GooglePlayServicesNotAvailableException e) {
			showToast(R.string.toast_error_creating_map);
			e.printStackTrace();
		}
	}

	/**
	 * Callback from the station list dialog; the camera flies to the station at zoom 16 over 1000
	 * ms, and the resulting camera change loads stations around it.
	 */
	@Override
	public void onItemClicked(ChargingStationTemp chargingStation) {

		Log.e("item override", "clicked");
		float minZoomLevel = 16;
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(chargingStation.geoData.latitude,
						chargingStation.geoData.longitude), minZoomLevel),
				1000, null);

	}

	@Override
	public void onItemClickedAddPaymentMethod() {
		((MainActivity) getActivity()).displayView(2);
	}

	/**** BroadcastReceiver to be notified when data have been updated ******* */

	/**
	 * @category Receiver to be notified that the charging station collection
	 *           has been updated. Then reload the map markers.
	 */
	private BroadcastReceiver stationsUpdatedMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				reloadMapMarkers();
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						getString(R.string.toast_error_creating_map),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * @category Receiver to be notified that the parsing of the charging
	 *           stations has been finished. Then reload the map markers.
	 */
	private BroadcastReceiver loadingFinishedMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				reloadMapMarkers();
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						getString(R.string.toast_error_creating_map),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**************** END BroadcastReceiver to be notified when data have been updated *****/

	/**
	 * @param dialog
	 *            the map dialog to show
	 */
	public void showDialog(DialogFragmentMap dialog) {
		dialog.setTargetFragment(this, 0);
		dialog.show(getActivity().getFragmentManager(), "MapDialogFragment");
	}

	/**
	 * Looks up the connector by button id minus offset; with an offset of 101, the first button
	 * built by setConnectorButtons (id 101) maps to index 0. Station address and user are stored
	 * now, and the row is finished and inserted when the start response arrives; the payment
	 * dialog opened last continues the flow.
	 */
	public void setContentValuesToStartSession(Button v,
			ChargingStationDetailed chargingStationDetailed, int offset) {

		chargingSessionContentValues = new ContentValues();

		int position = v.getId() - offset;

		chargingSessionContentValues.put("connectorID",
				currentConnectorList.get(position).id);
		chargingSessionContentValues.put("connectorName",
				currentConnectorList.get(position).name);
		chargingSessionContentValues.put("connectorType",
				currentConnectorList.get(position).name);
		chargingSessionContentValues.put("chargingStationAddress",
				chargingStationDetailed.street + " "
						+ chargingStationDetailed.streetNumber + ", "
						+ chargingStationDetailed.city + ", "
						+ chargingStationDetailed.country);
		chargingSessionContentValues.put("chargingStationName",
				chargingStationDetailed.operator.name);
		chargingSessionContentValues.put(
				"currentChargingSessionUserNameForeignKey", getSavedUsername());

		startChargingSession(currentConnectorList.get(position));

	}

	/**
	 * @param currentChargingStation
	 *            , sets the connector buttons in the sliding panel
	 */
	public void setConnectorButtons(
			final ChargingStationDetailed currentChargingStation) {

		try {

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			Log.e("width", width + " " + pxToDp(width));
			Log.e("height", size + "");
			// Screens narrower than 360 dp get the compact sizes. For example a 1080 px wide
			// screen at density 3.0 is exactly 360 dp and takes the wider branch.
			if (pxToDp(width) < 360) {

				icon_size = 85;
				icon_size_width = 25;
				layoutParams2_margin = 1;
				layoutParams_margin = 10;
				textsize = 11;
				layoutParams3_margin_left = 23;
				layoutParams3_margin_top = 3;
				layoutParams4_margin_top = 5;
				paramsForDynamicAddition_size = 100;
				panel_height = 180;
				layoutParams3_general = 40;
				textsize_small = 10;
			} else {

				icon_size = 75;
				icon_size_width = 22;
				layoutParams2_margin = 2;
				layoutParams_margin = 5;
				textsize = 13;
				textsize_small = 9;
				layoutParams3_margin_left = 22;
				layoutParams3_margin_top = 5;
				layoutParams4_margin_top = 5;
				paramsForDynamicAddition_size = 85;
				panel_height = 200;
				layoutParams3_general = 30;

			}

			RelativeLayout connectorButtonRelativeLayout = (RelativeLayout) view
					.findViewById(R.id.connectorButtonRelativeLayout);
			new RelativeLayout(getActivity());
			// Drops the previous station's tiles before new ones are added, since ids 1 and up
			// would otherwise clash in the same parent.
			connectorButtonRelativeLayout.removeAllViews();

			new RelativeLayout(getActivity());

			ArrayList<ConnectorData> connectorData = currentChargingStation.connectorData;
			currentChargingStationTemp = currentChargingStation;

			/*****
			 * ADDED TO COMPLETE METHOD FOR UPDATING STATE OF MARKERS ON THE MAP
			 ******/

			if (!currentMarkerAppearance
					.equals(currentChargingStationBaseTemp.stationAvailability)) {

				currentMarker.remove();

				currentMarkerAppearance = currentChargingStationBaseTemp.stationAvailability;

				ChargingStationManager.getInstance()
						.setAvailabilityForChargingStation(
								currentChargingStationTemp.id,
								currentChargingStationBaseTemp.stationAvailability);

				currentMarker = googleMap.addMarker(new MarkerOptions()
						.position(currentChargingStationBaseTemp.geoData)
						.title(currentChargingStationBaseTemp.name)
						.snippet(currentChargingStationBaseTemp.stationAvailability)
						.data(currentChargingStationBaseTemp.id)
						.icon(BitmapDescriptorFactory.fromResource(getResources()
								.getIdentifier(iconName, "drawable", getActivity().getPackageName()))));
			}

			String iconFileName;

			// Availability maps to icon suffix: AVAILABLE or ONLINE gives _available, OCCUPIED or
			// RESERVED gives _occupied, and any other value gives _unknown. setMapIcon,
			// onMarkerClick and reloadMapMarkers apply the same mapping.
			if (currentChargingStationBaseTemp.stationAvailability
					.equals("AVAILABLE")
					|| currentChargingStationBaseTemp.stationAvailability
							.equals("ONLINE")) {

				iconFileName = iconName + "_available";

			} else if (currentChargingStationBaseTemp.stationAvailability
					.equals("OCCUPIED")
					|| currentChargingStationBaseTemp.stationAvailability
							.equals("RESERVED")) {

				iconFileName = iconName + "_occupied";

			} else {

				iconFileName = iconName + "_unknown";

			}

			try {

				if (currentMarker != null) {

					currentMarker.setIcon(BitmapDescriptorFactory
							.fromResource(getResources()
									.getIdentifier(
											iconFileName,
											"drawable",
											getActivity()
													.getPackageName())));

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			currentConnectorList = connectorData;

			// Tiles are numbered from 1 so the ids can serve as RelativeLayout anchors: tile i,
			// its round button i+100 and its label i+200. With three connectors that gives tiles 1
			// to 3, buttons 101 to 103 and labels 201 to 203.
			for (int i = 1; i < connectorData.size() + 1; i++) {

				j = i;
				final ConnectorData currentConnector = connectorData.get(i - 1);

				Log.e("connectorDataSize", (i) + " "
						+ connectorData.get(i - 1).name);

				RelativeLayout.LayoutParams layoutParamsRelLayout = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				RelativeLayout toBeAddedDynamically = new RelativeLayout(
						getActivity());

				RelativeLayout connectorButtonRelativeLayoutInnerTextviews = new RelativeLayout(
						getActivity());

				Button myButton = new Button(getActivity());
				myButton.setId(i + 100);

				// Only a connector that is both app-startable and AVAILABLE gets a working button;
				// tapping it opens the QR scanner in the main activity, and every other button is
				// disabled.
				if (currentConnector.isAppStartable
						&& currentConnector.availability
								.equals("AVAILABLE")) {

					myButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Log.e("button_programmatically_added", "clicked");

							((MainActivity) getActivity()).startQRCodeScan();
						}
					});

				} else {

					myButton.setEnabled(false);

				}

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						dpToPx(icon_size), dpToPx(icon_size));

				layoutParams.setMargins(0, dpToPx(layoutParams_margin), 0, 0);

				if (currentConnector.availability
						.equals("AVAILABLE")
						|| currentConnector.availability
								.equals("UNKNOWN")) {
					myButton.setBackgroundResource(R.drawable.buttons_connector);
				} else {
					myButton.setBackgroundResource(R.drawable.connector_button_circle);
				}

				myButton.setLayoutParams(layoutParams);
				toBeAddedDynamically.addView(myButton);

				// Buttontext
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						dpToPx(icon_size), dpToPx(icon_size_width));

				Button myButtonBelow = new Button(getActivity());
				myButtonBelow.setEnabled(false);
				myButtonBelow.setId(i + 200);

				// button_below_gray
				if (!currentConnector.availability
						.equals("AVAILABLE")
						&& !currentConnector.availability
								.equals("UNKNOWN")) {
					myButtonBelow.setBackgroundResource(R.drawable.button_below_gray);
				}

				// buttons_below
				if (currentConnector.availability
						.equals("AVAILABLE")
						|| currentConnector.availability
								.equals("UNKNOWN")) {
					myButtonBelow.setBackgroundResource(R.drawable.buttons_below);
				}

				// button_below_gray (neither available nor occupied)
				if (!currentConnector.availability
						.equals("AVAILABLE")
						&& !currentConnector.availability
								.equals("OCCUPIED")) {
					myButtonBelow.setBackgroundResource(R.drawable.button_below_gray);
				}

				// button_below_pressed (when occupied)
				if (currentConnector.availability
						.equals("OCCUPIED")) {
					myButtonBelow.setBackgroundResource(R.drawable.button_below_pressed);
				}
				layoutParams2.addRule(RelativeLayout.BELOW, myButton.getId());
				layoutParams2.setMargins(0, dpToPx(layoutParams2_margin), 0, 0);
				myButtonBelow.setPadding(0, 0, 0, 0);
				myButtonBelow.setLayoutParams(layoutParams2);

				// Known states show a localized word; any other availability string is shown as
				// received.
				if (currentConnector.availability
						.equals("AVAILABLE")) {

					myButtonBelow.setText(getString(R.string.available));

				} else if (currentConnector.availability
						.equals("UNKNOWN")) {

					myButtonBelow.setText(getString(R.string.unknown));

				} else if (currentConnector.availability
						.equals("OCCUPIED")) {

					myButtonBelow.setText(getString(R.string.occupied));

				} else {

					myButtonBelow.setText(currentConnector.availability);

				}

				myButtonBelow.setTextColor(Color.WHITE);
				myButtonBelow.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
				toBeAddedDynamically.addView(myButtonBelow);

				// connector icon from the assets
				ImageView connectorIcon = new ImageView(getActivity());

				// The connector icon is an asset named after the connector, so a connector named X
				// needs X.png in assets. A missing file is logged and the icon stays empty.
				try {

					AssetManager assetManager = getActivity().getAssets();
					InputStream istr = assetManager
							.open(currentConnector.name + ".png");
					Drawable d = Drawable.createFromStream(istr, null);
					istr.close();
					connectorIcon.setImageDrawable(d);

				} catch (IOException e) {
					Log.e("", e.getMessage());
				}

				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
						dpToPx(layoutParams3_general),
						dpToPx(layoutParams3_general));

				layoutParams3.setMargins(dpToPx(layoutParams3_margin_left),
						dpToPx(layoutParams3_margin_top), 0, 0);

				layoutParams3.addRule(RelativeLayout.ALIGN_LEFT,
						myButton.getId());

				layoutParams3.addRule(RelativeLayout.ALIGN_TOP, myButton.getId());
				// Every tile reuses id 500 for its icon; RelativeLayout resolves rules among
				// siblings of one parent, so the inner text layout of each tile anchors below its
				// own icon.
				connectorIcon.setId(500);
				connectorIcon.setLayoutParams(layoutParams3);
				toBeAddedDynamically.addView(connectorIcon);
				layoutParamsRelLayout.addRule(RelativeLayout.BELOW,
						connectorIcon.getId());
				connectorButtonRelativeLayoutInnerTextviews
						.setLayoutParams(layoutParamsRelLayout);
				toBeAddedDynamically
						.addView(connectorButtonRelativeLayoutInnerTextviews);

				// first

				TextView description = new TextView(getActivity());

				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
						dpToPx(icon_size), LayoutParams.WRAP_CONTENT);

				description.setId(900);
				description.setGravity(Gravity.CENTER_HORIZONTAL);
				description.setLayoutParams(layoutParams4);

				// Startable connectors with an api id show its last four characters and the
				// charging speed on two lines; an id of ABC12345 shows as Id:2345. The id must
				// have at least four characters, or substring throws and the outer catch ends the
				// whole build.
				if (currentConnector.apiId != null
						&& currentConnector.apiId.equals("null") == false
						&& currentConnector.isAppStartable) {

					description.setText("Id:"
							+ currentConnector.apiId.substring(
									currentConnector.apiId.length() - 4,
									currentConnector.apiId.length())
							+ "\n"
							+ currentConnector.chargingSpeed);

					description.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							textsize - 1);
					layoutParams4.setMargins(0, dpToPx(1), 0, 0);

				} else if (currentConnector.chargingSpeed != 0) {

					description.setText(String
							.valueOf(currentConnector.chargingSpeed));

				}

				description.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
				layoutParams4.setMargins(0, dpToPx(5), 0, 0);

				connectorButtonRelativeLayoutInnerTextviews
						.addView(description);

				// second
				TextView description2 = new TextView(getActivity());

				RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
						dpToPx(icon_size), LayoutParams.WRAP_CONTENT);
				layoutParams5.addRule(RelativeLayout.BELOW, description.getId());
				description2.setLayoutParams(layoutParams5);
				description2.setGravity(Gravity.CENTER_HORIZONTAL);
				description2.setText("");
				description2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
				connectorButtonRelativeLayoutInnerTextviews
						.addView(description2);

				RelativeLayout.LayoutParams paramsForDynamicAddition = new RelativeLayout.LayoutParams(
						dpToPx(paramsForDynamicAddition_size),
						RelativeLayout.LayoutParams.MATCH_PARENT);

				toBeAddedDynamically.setId(i);

				// grid placement of the connector, three per row on small
				// screens, four per row otherwise
				if (pxToDp(width) < 360) {

					if (i == 1) {

						paramsForDynamicAddition = new RelativeLayout.LayoutParams(
								dpToPx(paramsForDynamicAddition_size),
								RelativeLayout.LayoutParams.MATCH_PARENT);
					}

					// second
					if (i > 1 && i < 4) {
						paramsForDynamicAddition.addRule(
								RelativeLayout.RIGHT_OF, i - 1);
					}

					// third
					if (i > 1 && i < 7) {
						if (i % 4 == 0) {
							paramsForDynamicAddition.addRule(
									RelativeLayout.BELOW, i - 3);
						}
						if (i % 4 != 0) {
							paramsForDynamicAddition.addRule(
									RelativeLayout.BELOW, i - 3);
							paramsForDynamicAddition.addRule(
									RelativeLayout.RIGHT_OF, i - 1);
						}
					}

					for (int h = 7; h < connectorData.size(); h = h + 3) {

						if (i >= h && i < h + 3) {

							if (i % h == 0) {
								paramsForDynamicAddition.addRule(
										RelativeLayout.BELOW, i - 3);
							}
							if (i % h != 0) {
								paramsForDynamicAddition.addRule(
										RelativeLayout.BELOW, i - 3);
								paramsForDynamicAddition.addRule(
										RelativeLayout.RIGHT_OF, i - 1);
							}
						}

					}

				}
				else {

					// Wider screens, four per row: tiles 2 to 4 line up right of their left
					// neighbour, 5 starts row two below 1, 6 to 8 sit below i-4 and right of i-1,
					// and from 9 on the loop repeats this pattern in steps of four.
					if (i == 1) {
						paramsForDynamicAddition = new RelativeLayout.LayoutParams(
								dpToPx(85),
								RelativeLayout.LayoutParams.MATCH_PARENT);
					}

					// second
					if (i > 1 && i < 5) {
						paramsForDynamicAddition.addRule(
								RelativeLayout.RIGHT_OF, i - 1);
					}

					// third
					if (i > 1 && i < 9) {
						if (i % 5 == 0) {
							paramsForDynamicAddition.addRule(
									RelativeLayout.BELOW, i - 4);
						}
						if (i % 5 != 0) {
							paramsForDynamicAddition.addRule(
									RelativeLayout.BELOW, i - 4);
							paramsForDynamicAddition.addRule(
									RelativeLayout.RIGHT_OF, i - 1);
						}
					}

					for (int h = 9; h < connectorData.size(); h = h + 4) {

						if (i >= h && i < h + 4) {

							if (i % h == 0) {
								paramsForDynamicAddition.addRule(
										RelativeLayout.BELOW, i - 4);
							}
							if (i % h != 0) {
								paramsForDynamicAddition.addRule(
										RelativeLayout.BELOW, i - 4);
								paramsForDynamicAddition.addRule(
										RelativeLayout.RIGHT_OF, i - 1);
							}
						}

					}

				}

				toBeAddedDynamically.setLayoutParams(paramsForDynamicAddition);
				connectorButtonRelativeLayout.addView(toBeAddedDynamically);

			}

			/*****
			 * setting sliding up panel and connector buttons data done, show
			 *****/
			view.findViewById(R.id.relativeLayoutScrollable2).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.relativeLayoutProgressbarDetailsLoading)
					.setVisibility(View.GONE);

			view.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);

			Button navigateTo = (Button) view.findViewById(R.id.navigateTo);

			// Opens turn-by-turn navigation with the station address as the query string; the
			// new-task flag starts the handler in its own task.
			navigateTo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q="
									+ currentChargingStationTemp.country + ","
									+ currentChargingStationTemp.city + ","
									+ currentChargingStationTemp.street + ","
									+ currentChargingStationTemp.streetNumber));

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			showToast("error while setting buttons");

		}

	}

	/**
	 * @return the savedUserName
	 */
	private String getSavedUsername() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		String savedUsername = sharedPref
				.getString("user-name", null);

		return savedUsername;
	}

	/**
	 * @return the boolean value whether the user may charge at any station
	 */
	private Boolean getMayCharge() {

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		Boolean mayCharge = sharedPref.getBoolean("user-may-charge",
				false);

		return mayCharge;
	}

	/**
	 * @category method for submitting comments to the API
	 */

	private void submitComment() {

		commentBox = (EditText) view.findViewById(R.id.commentTextbox);
		editTextBoxContent = commentBox.getText().toString();

		if (editTextBoxContent.length() > 0) {

			submittingComment = true;

			SharedPreferences sharedPref = getActivity().getSharedPreferences(
					"shared-preferences", Context.MODE_PRIVATE);

			String savedUsername = sharedPref
					.getString("user-name", null);
			String savedPassword = sharedPref.getString(
					"user-password", null);

			SubmitCommentAPIObject submitCommentApiObject = new SubmitCommentAPIObject(
					savedUsername, savedPassword,
					String.valueOf(currentChargingStationTemp.id),
					commentBox.getText().toString());

			APIManager apiManagerObject = new APIManager(
					submitCommentApiObject, this, getActivity());
			apiManagerObject.execute();
		} else {

			showToast(R.string.toast_commentbox_empty);

		}

	}

	/**
	 * @param dp
	 * @return pixel
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * @param px
	 * @return dp
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * @category method for setting the color of the rating bar
	 */
	public void setRatingBarColor() {
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.argb(255, 250, 185, 99),
				PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * @param reference
	 * @param name
	 * @throws NullPointerException
	 *             if reference is null
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(
					"null pointer exception at checkNotNull");
		}
	}

	/**
	 * @category First step in the gcms registration process. Only continue if a
	 *           GCMS id hasn't been stored yet.
	 */
	public void registerToGCMS() {

		checkNotNull("https://www.chargeapp.example/api-app/3.1", "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");

		GCMRegistrar.checkDevice(getActivity());
		GCMRegistrar.checkManifest(getActivity());

		getActivity().registerReceiver(mHandleMessageReceiver,
				new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

		regId = getRegistrationId(getActivity());

		if (regId.isEmpty()) {

			gcm = GoogleCloudMessaging.getInstance(getActivity());

			MyAsyncTask task = new MyAsyncTask();
			task.execute(null, null, null);

		}

	}

	/**
	 * @category once the task is done, this method gets called which does some
	 *           storage stuff.
	 */
	public void doAfterAsyncTask() {
		storeRegistrationId(getActivity(), regId);

		Context context = getActivity();

		registerServer(context, regId);
	}

	/**
	 * @category register the device at the server
	 * @param context
	 * @param regId
	 */
	public Boolean registerServer(Context context, String regId) {
		Boolean success = ServerUtilities.register(context, this, regId);
		return success;
	}

	/**
	 * @category store the returned registrationID to shared preferences.
	 */
	private void storeRegistrationId(Context context, String regId) {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("gcm-key", regId);
		editor.putInt("app-version", appVersion);
		editor.commit();
	}

	/**
	 * @category get registrationId from shared pref, if empty register again.
	 */
	private String getRegistrationId(Context context) {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		String registrationId = sharedPref.getString("gcm-key", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = sharedPref.getInt("app-version",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @category broadcast receiver registered for the GCM display messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Puts the selected marker's icon back to the one for its stored availability, using the same
	 * suffix mapping as reloadMapMarkers; a resource lookup failure is only printed.
	 */
	public void setMapIcon() {

		String iconFileName;

		if (currentMarkerAppearance.equals("AVAILABLE") || currentMarkerAppearance.equals("ONLINE")) {

			iconFileName = iconName + "_available";

		} else if (currentMarkerAppearance.equals("OCCUPIED")
				|| currentMarkerAppearance.equals("RESERVED")) {

			iconFileName = iconName + "_occupied";

		} else {

			iconFileName = iconName + "_unknown";

		}

		try {

			if (currentMarker != null) {

				currentMarker
						.setIcon(BitmapDescriptorFactory.fromResource(getResources()
								.getIdentifier(
										iconFileName,
										"drawable",
										getActivity()
												.getPackageName())));

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * @Override Receives results from the subactivities
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		getActivity().getActionBar().show();
		String base64StringEncoded;

		switch (requestCode) {

		case REQUEST_CODE_TAKE_PICTURE:

			SharedPreferences sharedPref = getActivity().getSharedPreferences(
					"shared-preferences", Context.MODE_PRIVATE);

			// The picture arrives through the preferences as an encoded string rather than through
			// the result intent.
			base64StringEncoded = sharedPref.getString(
					"encoded-bitmap-string", "");

			layout.collapsePane();

			// Only a result code of 1 uploads; RESULT_OK (-1) and RESULT_CANCELED (0) both upload
			// nothing.
			if (resultCode == 1) {

				makeApiCall(base64StringEncoded);

			}

			if (data != null) {
				base64StringEncoded = data.getExtras().getString(
						"bitmapEncoded");
			}

			break;

		}

	}

	/**
	 * Shows a non-cancelable dialog, which taskCompletionResult hides first thing when the
	 * response arrives, and uploads the picture for chargingStationId with the stored credentials.
	 */
	public void makeApiCall(String bitmapEncoded) {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		String usernamePref = sharedPref.getString("user-name",
				null);
		String passwordPref = sharedPref.getString(
				"user-password", null);

		showLoadingDialog(R.string.toast_image_upload_in_progress, false);

		UploadImageAPIObject uploadPictureApiObject = new UploadImageAPIObject(
				usernamePref, passwordPref, chargingStationId,
				bitmapEncoded);
		APIManager apiManagerObject = new APIManager(
				uploadPictureApiObject, this, getActivity());
		apiManagerObject.execute();
	}

	/**
	 * Builds a finished-charging notification such as "Id 7 ... <station> ..." from two localized
	 * parts; the id comes from a time-seeded Random, so successive notifications normally get
	 * different ids and do not replace each other.
	 */
	private void publishResults(String stationName, String connectorId) {

		final CharSequence tickerText = getString(R.string.app_name);

		String text = "Id "
				+ connectorId
				+ " "
				+ getString(R.string.dialog_charging_has_finished_part_2)
				+ " "
				+ stationName
				+ " "
				+ getString(R.string.dialog_charging_has_finished_part_3);

		final int icon = R.drawable.ic_launcher;

		final NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(getActivity(),
				MainActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Set the icon, scrolling text and timestamp
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				getActivity()).setSmallIcon(icon)
				.setContentTitle(getString(R.string.app_name))
				.setAutoCancel(true).setTicker(tickerText)
				.setVibrate(new long[] { 100, 250, 100, 250, 100, 250 })
				.setSound(alarmSound).setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

		Random random = new Random(System.currentTimeMillis());
		int id = random.nextInt();

		Notification notification = nBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(id, notification);
	}

	/**
	 * @category creates the map, the sliding up panel and the map controls
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.setHasOptionsMenu(true);

		ActivityState.getInstance().setIsMapFragmentInFront(true);

		Log.e("isMapFragmentInFrontInMapfragment",
				"" + ActivityState.getInstance().isMapFragmentInFront());

		view = inflater.inflate(R.layout.mapview_fragment, container, false);

		// Weights 2 and 1 give price names twice the spare width of the amounts in the rows built
		// by addprice.
		textview_left = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2);
		textview_right = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		// A fresh empty list makes the reloadMapMarkers call at the end clear the map and redraw
		// every station.
		stationAlreadyAddedAsMarker = new ArrayList<ChargingStation>();

		detailsShown = false;
		submittingComment = false;
		editTextBoxContent = new String();

		Log.e("Mapfragment", "onCreateView");

		postCommentBtn = (Button) view.findViewById(R.id.postCommentBtn);
		postCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});

		view.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), CameraActivity.class), REQUEST_CODE_TAKE_PICTURE);
			}
		});

		commentBox = (EditText) view.findViewById(R.id.commentTextbox);

		commentTextview = (TextView) view.findViewById(R.id.commentTextview);

		providerImageLayout = (RelativeLayout) view
				.findViewById(R.id.providerImageLayout);

		providerLoadingText = (TextView) view
				.findViewById(R.id.providerPictureLoadingText);

		providerImageView = (ImageView) view
				.findViewById(R.id.providerPicture);

		Log.e("onCreateView", "mapFragment");

		mapView = (CustomMap) view.findViewById(R.id.map);

		try {

			// MapView needs its lifecycle calls forwarded; if creation fails, the main activity is
			// asked to show view 0, or a toast is shown when there is no activity.
			mapView.onCreate(savedInstanceState);

		} catch (Exception e) {
			MainActivity mainActivity = ((MainActivity) getActivity());
			if (mainActivity != null) {
				((MainActivity) getActivity()).displayView(0);
			} else {
				Toast.makeText(
						getActivity(),
						"There was an error while creating the map due to an error in Google Maps. Please reload the map by choosing \"Map\" from the menu.",
						Toast.LENGTH_LONG).show();
			}
		}

		ImageButton qrCode = (ImageButton) view.findViewById(R.id.btn_qrcode);

		qrCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				((MainActivity) getActivity()).startQRCodeScan();

			}
		});

		// An empty placeholder until a detail response replaces it.
		chargingStationDetailed = new ChargingStationDetailed();

		setRatingBarColor();

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		// The filter is stored per user, keyed by the name read in onCreate; "{}" is the default
		// when none is saved.
		filterString = sharedPref.getString(
				"completeFilterString" + savedUsername, "{}");

		/**
		 * @Marker sets up the map listeners, including the custom
		 *         onMarkerClickListener for the markers
		 * 
		 */

		try {

			googleMap = mapView.getExtendedMap();

			googleMap.setOnCameraChangeListener(this);

			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(true);

			googleMap.setOnMarkerClickListener(this);
			// Tapping the map ends a selection: a running detail request is cancelled with
			// interruption, the marker gets its normal icon back, the panel is hidden, and
			// detailsShown is cleared so camera moves reload stations again.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {

					if (apiManagerChargingStationDetail != null) {
						if (apiManagerChargingStationDetail.getStatus()
								.equals(AsyncTask.Status.RUNNING)) {
							apiManagerChargingStationDetail.cancel(true);
							Log.e("apiManagerChargingStationDetailRunning?",
									apiManagerChargingStationDetail
											.isCancelled() + "");
						}
					}

					if (currentMarker != null) {
						setMapIcon();
					}
					slidingUpLinearLayout.setVisibility(View.GONE);
					detailsShown = false;

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			showToast("GoogleMap-error");
		}

		loadingView = (RelativeLayout) view.findViewById(R.id.loadingView);

		loadingView.setVisibility(View.GONE);

		ImageButton button = (ImageButton) view.findViewById(R.id.btn_list);

		button = (ImageButton) view.findViewById(R.id.btn_list);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The list dialog opens only when the manager holds stations; otherwise a toast
				// says there are none.
				if (ChargingStationManager.getInstance()
						.getAllChargingStations().size() > 0) {
					DialogFragmentMap dialog = DialogFragmentMap.newInstance(
							ChargingStationManager.getInstance()
									.getAllChargingStations(),
							MapFragment.this.getActivity());
					showDialog(dialog);
				} else {

					showToast(getString(R.string.no_charging_stations));

				}

			}
		});

		/**** CUSTOM SLIDING UP PANEL CODE ********/
		layout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		slidingUpLinearLayout = (LinearLayout) view
				.findViewById(R.id.slidingUpPanel);
		RelativeLayout linearLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutScrollable);
		layout.setShadowDrawable(getResources().getDrawable(
				R.drawable.above_shadow));
		layout.setDragView(linearLayout);
		// The action bar hides while the slide offset is below 0.2 and shows at 0.2 or above; the
		// isShowing checks keep each frame from repeating the call. Scrolling is enabled only in
		// the expanded state, and every state change returns the scroll view to the top.
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				if (slideOffset < 0.2) {
					if (getActivity().getActionBar().isShowing()) {
						getActivity().getActionBar().hide();
					}
				} else {
					if (!getActivity().getActionBar().isShowing()) {
						getActivity().getActionBar().show();
					}
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
				scrollview.setEnableScrolling(true);
				scrollview.smoothScrollTo(0, 0);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				scrollview.setEnableScrolling(false);
				scrollview.smoothScrollTo(0, 0);
			}

			@Override
			public void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
				scrollview.setEnableScrolling(false);
				scrollview.smoothScrollTo(0, 0);
			}
		});

		// null when no user position is stored.
		LatLng currentUserPosition = getUserPosition();

		// A one-shot request: the camera centers on the user at zoom 16 once, and the flag is
		// cleared right away.
		if (ChargingStationManager.getInstance().isLocationFilterActive()) {

			if (currentUserPosition != null) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentUserPosition, 16));
			}

			ChargingStationManager.getInstance().setLocationFilterActive(false);
		}

		if (filterString != null) {
			Log.e("filterString_length", filterString.length() + "");
		} else {
			Log.e("filterString_length", "");
		}

		ImageButton filterButton = (ImageButton) view
				.findViewById(R.id.btn_filter);

		// The default "{}" has two characters, so any stored filter longer than three characters
		// shows the active filter icon.
		if (filterString.length() > 3) {
			filterButton.setImageResource(R.drawable.btn_filter_map_active);
		} else {
			filterButton.setImageResource(R.drawable.btn_filter_map);
		}
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).displayView(1);
			}
		});

		// After a filter change, both manager lists and the local marker list are emptied so the
		// reload clears the map and only stations matching the new filter come back.
		if (ChargingStationManager.getInstance().isFilterActive()) {

			ChargingStationManager.getInstance().clearAllChargingStations();
			ChargingStationManager.getInstance()
					.clearFilteredChargingStations();
			stationAlreadyAddedAsMarker = new ArrayList<ChargingStation>();
			reloadMapMarkers();
			ChargingStationManager.getInstance().setFilterActive(false);
		}

		// On the first run the manager lists start empty and the flag is stored. The camera goes
		// to a saved temporary position if one exists, else to the user position, else to a fixed
		// fallback coordinate that is also saved as the user position.
		if (!sharedPref.getBoolean(GlobalDefines.MARKERS_LOADED, false)) {

			ChargingStationManager.getInstance().setAllChargingStations(
					new CopyOnWriteArrayList<ChargingStation>());
			ChargingStationManager.getInstance().setFilteredChargingStations(
					new CopyOnWriteArrayList<ChargingStation>());

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(GlobalDefines.MARKERS_LOADED, true);
			editor.commit();

			if (!getTempMapPosition()) {
				if (currentUserPosition == null) {
					currentUserPosition = new LatLng(52.500693, 13.327044);
					saveUserPosition((float) currentUserPosition.latitude,
							(float) currentUserPosition.longitude);
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentUserPosition, 16));
			}

		} else {

			if (currentUserPosition != null) {

				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentUserPosition, 16));
			}
		}

		reloadMapMarkers();

		// updateToCurrentLocation requests a fix only when no position is stored, so clearing it
		// first forces one fresh fix for each newly created fragment.
		if (isCreated) {
			clearUserPosition();
			updateToCurrentLocation();
			this.isCreated = false;
		}

		return view;
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Forwards the lifecycle call to the map, asks for a location when none is stored, registers
	 * the alarm-cancel receiver that onPause unregisters, and restores the camera the main
	 * activity saved in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		updateToCurrentLocation();

		getActivity().registerReceiver(receiver,
				new IntentFilter(NOTIFICATION));

		ActivityState.getInstance().setIsMapFragmentInFront(true);

		LatLng center = ((MainActivity) getActivity()).currentMapCenter;
		float zoom = ((MainActivity) getActivity()).currentZoomLevel;

		if (center != null)
			googleMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(center, zoom));

	}

	/**
	 * Requests updates only when no position is stored and at least one of the GPS or network
	 * providers is enabled; otherwise a toast reports that location is unavailable.
	 */
	private void updateToCurrentLocation() {
		if (getUserPosition() == null) {
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				updateGPSPosition();
			} else {
				showToast(R.string.toast_gps_signal_denied);
			}
		}

	}

	/**
	 * Saves the camera center and zoom into the main activity for onResume, stops location
	 * updates, cancels a running station request and stores a temporary map position.
	 * mapReloadTimer is null until the first camera change; that exception is caught here after
	 * the earlier steps have already run.
	 */
	@Override
	public void onPause() {

		if (mapView != null) {
			mapView.onPause();

			Log.e("onPause", "onPause");
			System.gc();
		}
		// Pairs with the registration in onResume.
		getActivity().unregisterReceiver(receiver);

		super.onPause();
		((MainActivity) getActivity()).currentZoomLevel = googleMap
				.getCameraPosition().zoom;
		((MainActivity) getActivity()).currentMapCenter = googleMap
				.getCameraPosition().target;

		try {

			locationManager.removeUpdates(this);

			if (ChargingStationManager.getInstance().apiManager != null) {
				if (!ChargingStationManager.getInstance().apiManager
						.isCancelled()) {
					ChargingStationManager.getInstance().apiManager
							.cancel(true);
					Log.e("apiManager", "cancelling");
					Log.e("apiManager", "Cancelled? "
							+ ChargingStationManager.getInstance().apiManager
									.isCancelled());
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			}

			saveTempMapPosition();
			mapReloadTimer.cancel();

		} catch (Exception e) {
			Log.e("onPauseError", "error");
		}

		ActivityState.getInstance().setIsMapFragmentInFront(false);

	}

	/**
	 * Releases what onCreate and registerToGCMS registered, destroys the map view and cancels a
	 * running station request so it does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {

		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(stationsUpdatedMessageReceiver);

		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(loadingFinishedMessageReceiver);

		// Pairs with registerToGCMS, which runs only for a logged-in user.
		try {
			getActivity().unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("onDestroy", "push receiver was not registered");
		}

		mapView.onDestroy();
		super.onDestroy();

		if (ChargingStationManager.getInstance().apiManager != null) {
			if (!ChargingStationManager.getInstance().apiManager.isCancelled()) {
				ChargingStationManager.getInstance().apiManager.cancel(true);
				Log.e("apiManager", "cancelling");
				Log.e("apiManager", "Cancelled? "
						+ ChargingStationManager.getInstance().apiManager
								.isCancelled());
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		}

		ActivityState.getInstance().setIsMapFragmentInFront(false);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
		Log.e("onLowMemory", "onLowMemory");

	}

	/**
	 * @category forwards a background trim memory request
	 */
	public void onTrimMemory() {
		super.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		Log.e("onTrimMemory", "onTrimMemory");
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityState.getInstance().setIsMapFragmentInFront(false);
	}

	/**
	 * setHasOptionsMenu is enabled in onCreateView, but this adds no items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each camera move cancels the pending reload and schedules a new one, so only the last move
	 * in a two-second window loads stations. The timer thread is a daemon, and its task hops to
	 * the UI thread because the map projection is read there.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {

		if (detailsShown == false) {
			if (mapReloadTimer != null) {
				mapReloadTimer.cancel();
			}

			if (alreadyAdded == false) {
				addLocationMarker();
			}

			mapReloadTimer = new Timer(true);
			mapReloadTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadChargingStationsForCurrentMapRect();
						}
					});
				}
			}, timerDelay);
		}
	}

	/**
	 * Dialog für Kreditkarte etc.
	 * 
	 * @param connectorData
	 */
	public void startChargingSession(ConnectorData connectorData) {

		DatabaseCommands dbActions = new DatabaseCommands(getActivity());

		if (dbActions.getPaymentMethodsByUsername(savedUsername).size() > 0) {

			DialogFragmentPaymentMethods dialogFragmentPaymentMethods = DialogFragmentPaymentMethods
					.newInstance(
							dbActions.getPaymentMethodsByUsername(savedUsername),
							connectorData.id, this.getActivity());

			dialogFragmentPaymentMethods.setTargetFragment(this, 0);
			dialogFragmentPaymentMethods.show(getActivity()
					.getFragmentManager(), "MapDialogFragment");

		} else {

			showToast(R.string.toast_please_add_paymentmethods);

		}

	}

	/**
	 * @category details for the sliding up panel
	 * 
	 */

	public void setSlidingUpPanelData(
			ChargingStation chargingStationCurrent,
			ChargingStationDetailed chargingStationDetail) {

		TextView nameOfProvider = (TextView) view
				.findViewById(R.id.nameOfProvider);
		TextView nameOfProviderShort = (TextView) view
				.findViewById(R.id.nameOfProviderShort);
		TextView addressOfProvider = (TextView) view
				.findViewById(R.id.addressOfProvider);
		TextView distanceToProvider = (TextView) view
				.findViewById(R.id.distanceToProvider);
		TextView operatorDescription = (TextView) view
				.findViewById(R.id.operatorDescription);
		TextView checkinsDescription = (TextView) view
				.findViewById(R.id.checkinsDescription);
		TextView detailedOpeningTimesDescription = (TextView) view
				.findViewById(R.id.detailedOpeningTimesDescription);

		TextView hotLineTitle = (TextView) view.findViewById(R.id.hotlineTitle);
		hotLineTitle.setVisibility(View.GONE);

		TextView hotLineDescription = (TextView) view
				.findViewById(R.id.hotlineDescription);
		hotLineDescription.setVisibility(View.GONE);

		ImageView hotLineIcon = (ImageView) view.findViewById(R.id.hotlineIcon);
		hotLineIcon.setVisibility(View.GONE);

		layoutParamsRelLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout pricesRelativeLayout = (LinearLayout) view
				.findViewById(R.id.relLayoutPricesTextviewTitle);

		new RelativeLayout(getActivity());
		pricesRelativeLayout.removeAllViews();

		pricesLayoutParams = new RelativeLayout.LayoutParams(
				dpToPx(icon_size), dpToPx(icon_size_width));

		pricesRelativeLayout.removeAllViews();

		try {

			// The price title appears only when at least one of the four price fields holds a
			// value other than null or the literal text "null".
			if (chargingStationDetail.prices != null && (chargingStationDetail.prices.start != null &&
					chargingStationDetail.prices.start.equals("null") == false || 
					chargingStationDetail.prices.perKwh != null &&
					chargingStationDetail.prices.perKwh.equals("null") == false ||
					chargingStationDetail.prices.perHourCharging != null &&
					chargingStationDetail.prices.perHourCharging.equals("null") == false ||
					chargingStationDetail.prices.perHourParking != null &&
					chargingStationDetail.prices.perHourParking.equals("null") == false)) {
				
				TextView tvTitle = new TextView(getActivity());
				tvTitle.setText(getString(R.string.connection_prices));
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				pricesRelativeLayout.addView(tvTitle);

			}

			// Each price becomes one row; a value that is not a number makes addprice throw, and
			// the catch below skips the rows that would follow it.
			if (chargingStationDetail.prices.start != null && chargingStationDetail.prices.start.equals("null") == false) {

				pricesRelativeLayout.addView(addprice("Starting", chargingStationDetail.prices.start));

			}

			if (chargingStationDetail.prices.perKwh != null
					&& chargingStationDetail.prices.perKwh.equals("null") == false) {

				pricesRelativeLayout
						.addView(addprice(
								getResources().getString(R.string.kWh),
								chargingStationDetail.prices.perKwh));

			}

			if (chargingStationDetail.prices.perHourCharging != null
					&& chargingStationDetail.prices.perHourCharging
							.equals("null") == false) {

				pricesRelativeLayout.addView(addprice(getResources()
						.getString(R.string.per_hour_charging),
						chargingStationDetail.prices.perHourCharging));

			}

			if (chargingStationDetail.prices.perHourParking != null
					&& chargingStationDetail.prices.perHourParking
							.equals("null") == false) {

				pricesRelativeLayout.addView(addprice("Per hour parking",
						chargingStationDetail.prices.perHourParking));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// setting the data for the sliding up panel when clicking on a marker

		LatLng currentUserPosition = getUserPosition();

		nameOfProvider.setText(chargingStationDetail.name);
		nameOfProviderShort.setText(chargingStationCurrent.name);
		addressOfProvider.setText(chargingStationDetail.street + ", "
				+ chargingStationDetail.postcode + " "
				+ chargingStationDetail.city + ", "
				+ chargingStationDetail.country);

		if (chargingStationDetail.hotline != null
				&& chargingStationDetail.hotline.equals("null") == false) {

			hotLineTitle.setVisibility(View.VISIBLE);
			hotLineDescription.setVisibility(View.VISIBLE);
			hotLineDescription.setText(chargingStationDetail.hotline);
			hotLineIcon.setVisibility(View.VISIBLE);

			final String hotline = chargingStationDetail.hotline;

			hotLineIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + hotline));
					startActivity(callIntent);
				}
			});

		}

		if (chargingStationDetail.hotline != null
				&& chargingStationDetail.hotline.length() > 0) {

			operatorDescription.setText(chargingStationDetail.hotline);

		}

		try {

			// Shows the date and time of the last session with the total count, or dashes when no
			// last session is known; a date that fails to parse shows "n.a." instead.
			if (chargingStationDetail.lastChargingSession != null
					&& chargingStationDetail.lastChargingSession.length() > 0) {

				String lastDynamicChangeDateOnly = DateManager
						.getShortDateString(DateManager
								.getDateForString(chargingStationDetail.lastChargingSession));

				String lastDynamicChangeTimeOnly = DateManager
						.getTimeFromDate(DateManager
								.getDateForString(chargingStationDetail.lastChargingSession));

				checkinsDescription.setText(getString(R.string.last_dynamic_change)
						+ " "
						+ lastDynamicChangeDateOnly
						+ ", "
						+ lastDynamicChangeTimeOnly
						+ " "
						+ getString(R.string.oClock)
						+ " | "
						+ getString(R.string.total)
						+ " "
						+ chargingStationDetail.totalChargingSessions);

			} else {

				checkinsDescription.setText(getString(R.string.last_dynamic_change)
						+ " ---"
						+ " | "
						+ getString(R.string.total)
						+ " "
						+ chargingStationDetail.totalChargingSessions);

			}

		} catch (Exception e) {

			e.printStackTrace();
			checkinsDescription.setText("n.a.");
		}

		// Opening times show only when present, not the literal "null", and at least one character
		// long; otherwise dashes are shown.
		if (chargingStationDetail.openingTimes != null
				&& chargingStationDetail.openingTimes.toString().equals(
						"null") == false
				&& chargingStationDetail.openingTimes.length() >= 1) {

			detailedOpeningTimesDescription
					.setText(chargingStationDetail.openingTimes);

		} else {

			detailedOpeningTimesDescription.setText("---");
		}

		// Distance in km with two decimals. 1234.5 m shows as "1.23km"; the default locale may
		// print "1,23km". Without a stored position it shows "---".
		if (currentUserPosition != null) {
			float distanceValue = (float) (LatLngUtils.distanceBetween(
					currentUserPosition, chargingStationCurrent.geoData) / 1000.0);

			String rounded = String.format("%.2f", distanceValue);

			distanceToProvider.setText(rounded + "km");
		} else {
			distanceToProvider.setText("---");
		}

		slidingUpLinearLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * @category implementation of OnMarkerClickListener
	 */
	public boolean onMarkerClick(final Marker marker) {

		if (marker != null) {

			if (marker.getData() != null) {

				Log.e("Marker", "Marker clicked");

				slidingUpLinearLayout.setVisibility(View.VISIBLE);

				providerImageLayout.setVisibility(View.GONE);

				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();

				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				Log.e("width", width + " " + pxToDp(width));
				Log.e("height", size + "");
				// Panel height is 180 dp on screens under 360 dp wide and 195 dp otherwise.
				if (pxToDp(width) < 360) {
					panel_height = 180;
				} else {
					panel_height = 195;
				}

				layout.setPanelHeight(dpToPx(panel_height));

				// Set before the camera animation below, so the camera change it causes does not
				// reload stations under the open panel.
				detailsShown = true;

				view.findViewById(R.id.relativeLayoutScrollable2).setVisibility(
						View.GONE);
				view.findViewById(R.id.relativeLayoutProgressbarDetailsLoading)
						.setVisibility(View.VISIBLE);
				scrollview = (CustomScrollView) view
						.findViewById(R.id.scrollView1);
				scrollview.setVisibility(View.GONE);
				scrollview.setEnableScrolling(false);

				final List<ChargingStation> chargingStation = ChargingStationManager
						.getInstance().getFilteredChargingStations();

				if (currentMarker != null) {

					setMapIcon();

				}

				ChargingStation chargingStationCurrent = new ChargingStation();

				marker.getData();

				for (int i = 0; i < chargingStation.size(); i++) {

					if (chargingStation.get(i).id == marker.getData()) {

						chargingStationCurrent = chargingStation.get(i);
						currentChargingStationBaseTemp = chargingStation
								.get(i);
						currentMarker = marker;

						try {

							currentMarkerAppearance = chargingStation.get(i).stationAvailability;

							String iconFileName;

							if (currentMarkerAppearance.equals("AVAILABLE")
									|| currentMarkerAppearance.equals("ONLINE")) {

								iconFileName = iconName + "_available";

							} else if (currentMarkerAppearance.equals("OCCUPIED")
									|| currentMarkerAppearance.equals("RESERVED")) {

								iconFileName = iconName + "_occupied";

							} else {

								iconFileName = iconName + "_unknown";

							}

							currentMarker
									.setIcon(BitmapDescriptorFactory
											.fromResource(getResources()
													.getIdentifier(
															iconFileName,
															"drawable",
															getActivity()
																	.getPackageName())));

						} catch (Exception e) {
							e.printStackTrace();

						}

						break;

					}

				}

				SharedPreferences sharedPref = getActivity().getSharedPreferences(
						"shared-preferences", Context.MODE_PRIVATE);

				String savedUsername = sharedPref
						.getString("user-name", null);

				filterString = sharedPref.getString(
						"completeFilterString" + savedUsername,
						"{}");

				ChargingStationDetailAPIObject chargingStationDetailApiObject = new ChargingStationDetailAPIObject(
						chargingStationCurrent.id);

				// Kept in a field so a map tap can cancel it while it runs.
				apiManagerChargingStationDetail = new APIManager(
						chargingStationDetailApiObject, this, getActivity());
				apiManagerChargingStationDetail.execute();

			}

		}

		// A marker with data but no snippet zooms to the lowest zoom at which any of its grouped
		// markers stops clustering, starting from a ceiling of 200; with levels 14.0 and 12.5 the
		// camera goes to 12.5. Other markers only pan the camera.
		if (marker.getData() != null && marker.getSnippet() == null) {

			float minZoomLevel = 200;

			for (Marker currentMarker : marker.getMarkers()) {

				float currentMinZoomLevel = googleMap.getMinZoomLevelNotClustered(currentMarker);

				if (currentMinZoomLevel < minZoomLevel) {

					minZoomLevel = currentMinZoomLevel;
				}
			}

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(marker.getPosition().latitude, marker
							.getPosition().longitude), minZoomLevel),
					500, null);

			return true;

		} else {
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker
					.getPosition()));
			return true;
		}

	}

	/**
	 * Registers for both enabled providers with no time or distance limit; onLocationChanged
	 * removes both registrations after the first fix.
	 */
	public void updateGPSPosition() {

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
		}

	}

	/**
	 * @category Load the charging station for the current google maps region
	 */
	private void loadChargingStationsForCurrentMapRect() {

		if (!detailsShown) {

			LatLngBounds mapBounds = googleMap.getProjection()
					.getVisibleRegion().latLngBounds;

			Location centerPoint = new Location("passive");
			centerPoint.setLatitude(mapBounds.getCenter().latitude);
			centerPoint.setLongitude(mapBounds.getCenter().longitude);

			Location northEastPoint = new Location("passive");
			northEastPoint.setLatitude(mapBounds.northeast.latitude);
			northEastPoint.setLongitude(mapBounds.northeast.longitude);

			float radius = centerPoint.distanceTo(northEastPoint) / 1000;

			loadingView.setVisibility(View.VISIBLE);

			SharedPreferences sharedPref = getActivity().getSharedPreferences(
					"shared-preferences", Context.MODE_PRIVATE);

			// The filter is read again here so a filter saved since the view was created applies
			// to this request.
			filterString = sharedPref
					.getString("completeFilterString"
							+ savedUsername, "{}");

			ChargingStationBaseAPIObject chargingStationBaseApiObject = new ChargingStationBaseAPIObject(
					filterString, centerPoint.getLatitude(),
					centerPoint.getLongitude(), radius);

			ChargingStationManager.getInstance().startAPIManagerWithObject(
					chargingStationBaseApiObject);

		}

	}

	/**
	 * @category resets all of the charging station arrays and deletes markers
	 *           from the map
	 */
	public void resetMarkers() {

		stationAlreadyAddedAsMarker.clear();
		currentMarker = null;
		ChargingStationManager.getInstance().setFilteredChargingStations(
				new CopyOnWriteArrayList<ChargingStation>());
		ChargingStationManager.getInstance().setAllChargingStations(
				new CopyOnWriteArrayList<ChargingStation>());
		googleMap.clear();

	}

	/**
	 * @category deletes the markers and adds them again if not already added
	 */
	private synchronized void reloadMapMarkers() {

		try {

			Log.e("stationAlreayAddedAsMarker",
					stationAlreadyAddedAsMarker.size() + "");

			if (stationAlreadyAddedAsMarker.size() == 0) {

				currentMarker = null;

				googleMap.clear();

				LatLng currentPosition = getUserPosition();

				if (currentPosition != null) {
					locationMarker = googleMap.addMarker(new MarkerOptions()
							.position(currentPosition).icon(
									BitmapDescriptorFactory
											.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
				}

				alreadyAdded = true;

			}

			if (stationAlreadyAddedAsMarker.size() > 3500) {

				resetMarkers();

				showToast(R.string.toast_map_reloaded_performance);

			}

			new ArrayList<ChargingStation>();

			list = ChargingStationManager.getInstance()
					.getFilteredChargingStations();

			// runOnUiThread runs the block at once on the main thread and posts it otherwise.
			// CopyOnWriteArrayList iteration walks a snapshot, so stations added meanwhile wait
			// for the next reload. Tracking uses contains, so matching follows
			// ChargingStation.equals.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					synchronized (list) {
						for (final ChargingStation chargingStationObject : list) {

							String iconFileNames = "";

							if (chargingStationObject.stationAvailability
									.equals("AVAILABLE")
									|| chargingStationObject.stationAvailability
											.equals("ONLINE")) {

								iconFileNames = iconName + "_available";

							} else if (chargingStationObject.stationAvailability
									.equals("OCCUPIED")
									|| chargingStationObject.stationAvailability
											.equals("RESERVED")) {

								iconFileNames = iconName + "_occupied";

							} else {

								iconFileNames = iconName + "_unknown";

							}

							if (!stationAlreadyAddedAsMarker
									.contains(chargingStationObject)) {

								if (iconFileNames.endsWith("_available")) {
									googleMap
											.addMarker(new MarkerOptions()
													.position(
															chargingStationObject.geoData)
													.title(chargingStationObject.name)
													.snippet(
															chargingStationObject.stationAvailability)
													.data(chargingStationObject.id)
													.icon(iconDescriptor_available));

								} else if (iconFileNames.endsWith("_occupied")) {

									googleMap
											.addMarker(new MarkerOptions()
													.position(
															chargingStationObject.geoData)
													.title(chargingStationObject.name)
													.snippet(
															chargingStationObject.stationAvailability)
													.data(chargingStationObject.id)
													.icon(iconDescriptor_occupied));

								} else if (iconFileNames.endsWith("_unknown")) {
									googleMap
											.addMarker(new MarkerOptions()
													.position(
															chargingStationObject.geoData)
													.title(chargingStationObject.name)
													.snippet(
															chargingStationObject.stationAvailability)
													.data(chargingStationObject.id)
													.icon(iconDescriptor_unknown));

								}

							}

							if (!stationAlreadyAddedAsMarker
									.contains(chargingStationObject)) {

								stationAlreadyAddedAsMarker
										.add(chargingStationObject);

							}

						}

					}

				}
			});

			addLocationMarker();

		} catch (Exception e) {
			// Failures whose message names the extensions map clear call get no toast; all
			// failures are printed.
			if (!e.getLocalizedMessage().contains(
					"maps.extensions.GoogleMap.clear()"))
				Toast.makeText(
						getActivity(),
						"error when reloading map markers:"
								+ e.getLocalizedMessage(), Toast.LENGTH_SHORT)
						.show();
			e.printStackTrace();
		}

	}

	/**
	 * Draws the orange user marker once; alreadyAdded blocks repeats until onLocationChanged
	 * clears it.
	 */
	public void addLocationMarker() {

		LatLng currentPosition = getUserPosition();

		if (currentPosition != null) {

			if (alreadyAdded == false) {

				locationMarker = googleMap.addMarker(new MarkerOptions()
						.position(currentPosition)
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

				alreadyAdded = true;

			}
		}
	}

	/**
	 * Resolves the three state drawables by name; MapsInitializer must have run first, which
	 * onCreate ensures before calling this.
	 */
	public void setIcons() {

		iconDescriptor_available = BitmapDescriptorFactory
				.fromResource(getResources().getIdentifier(
						iconName + "_available", "drawable",
						getActivity().getPackageName()));

		iconDescriptor_unknown = BitmapDescriptorFactory
				.fromResource(getResources().getIdentifier(
						iconName + "_unknown", "drawable",
						getActivity().getPackageName()));

		iconDescriptor_occupied = BitmapDescriptorFactory
				.fromResource(getResources().getIdentifier(
						iconName + "_occupied", "drawable",
						getActivity().getPackageName()));

	}

	/**
	 * Stores the camera target and zoom as floats, so coordinates keep about seven significant
	 * digits; getTempMapPosition reads them once.
	 */
	private void saveTempMapPosition() {

		float latitude = (float) googleMap.getCameraPosition().target.latitude;
		float longitude = (float) googleMap.getCameraPosition().target.longitude;
		float zoom = googleMap.getCameraPosition().zoom;
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat("temp-google-maps-latitude", latitude);
		editor.putFloat("temp-google-maps-longitude", longitude);
		editor.putFloat("temp-google-maps-zoom", zoom);
		editor.commit();
	}

	/**
	 * Moves the camera and returns true only when latitude, longitude and zoom are all non-zero,
	 * then deletes the keys so the position applies only once. A stored value of exactly 0 reads
	 * the same as a missing one.
	 */
	private boolean getTempMapPosition() {

		boolean hasSavedPosition = false;

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);
		float latitude = sharedPref.getFloat(
				"temp-google-maps-latitude", 0);
		float longitude = sharedPref.getFloat(
				"temp-google-maps-longitude", 0);
		float zoom = sharedPref.getFloat("temp-google-maps-zoom",
				0);

		if (latitude != 0 && longitude != 0 && zoom != 0) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), zoom));
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove("temp-google-maps-latitude");
			editor.remove("temp-google-maps-longitude");
			editor.remove("temp-google-maps-zoom");
			editor.commit();
			hasSavedPosition = true;
		}

		return hasSavedPosition;
	}

	/**
	 * The first fix stops further updates, centers the camera at zoom 16 and stores the position.
	 * The old user marker is removed and alreadyAdded cleared, so the camera change that follows
	 * draws a marker at the new spot.
	 */
	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {

			locationManager.removeUpdates(this);

			LatLng currentUserPosition = new LatLng(location.getLatitude(),
					location.getLongitude());

			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					currentUserPosition, 16));

			saveUserPosition((float) currentUserPosition.latitude,
					(float) currentUserPosition.longitude);

			if (locationMarker != null) {
				locationMarker.remove();
			}

			alreadyAdded = false;

			googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(
							new LatLng((float) currentUserPosition.latitude,
									(float) currentUserPosition.longitude), 16),
					300, null);

		}
	}

	/**
	 * Padding 0 fits the box edge to edge; the bounds-only camera update needs the map to be laid
	 * out already.
	 */
	public void animateCamera(LatLngBoundingbox latLngBounds) {
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
				latLngBounds.boundingbox, 0));
	}

	/**
	 * Centers on a point at the fixed zoom level 10.
	 */
	public void animateCamera(LatLng latLng) {
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
	}

	public void moveCamera(LatLngBoundingbox latLngBounds) {
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				latLngBounds.boundingbox, 0));
	}

	@Override
	public void onProviderDisabled(String arg0) {
		Log.e("onProviderDisabled", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String arg0) {
		Log.e("onProviderEnabled", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		Log.e("onStatusChanged", "onStatusChanged");
	}

	/**
	 * @Override custom sorting method used for sorting the arraylist
	 * 
	 **/
	public class FileComparator implements Comparator<UserComment> {
		@Override
		public int compare(UserComment arg0, UserComment arg1) {
			Date date0 = DateManager.getDateForString(arg0.date);
			Date date1 = DateManager.getDateForString(arg1.date);
			return date1.compareTo(date0);
		}
	}

	/**
	 * Joins with commas and no trailing separator: a, b, c gives "a,b,c", an empty array gives "".
	 * Elements that contain a comma do not survive convertStringToArray unchanged.
	 */
	public static String convertArrayToString(String[] array) {
		String str = "";
		for (int i = 0; i < array.length; i++) {
			str = str + array[i];
			// Do not append comma at the end of last element
			if (i < array.length - 1) {
				str = str + strSeparator;
			}
		}
		return str;
	}

	/**
	 * String.split drops trailing empty parts: "a,b," gives two elements, while "" gives one empty
	 * element.
	 */
	public static String[] convertStringToArray(String str) {
		String[] arr = str.split(strSeparator);
		return arr;
	}

	/**
	 * Uses its own dialog field instead of dialog, so the hideLoadingDialog call at the start of
	 * taskCompletionResult leaves it open; the SubmitFeedbackAPIObject branch dismisses it.
	 */
	public void makeSubmitFeedbackApiCall(String feedbackId, String replyValue,
			String replyText) {

		progSubmitFeedback = new ProgressDialog(getActivity());

		progSubmitFeedback.setTitle(getActivity().getString(
				R.string.pleaseWait));
		progSubmitFeedback.setMessage(getString(R.string.toast_feedback_submitting));
		progSubmitFeedback.setIndeterminate(true);
		progSubmitFeedback.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progSubmitFeedback.show();

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		String usernamePref = sharedPref
				.getString("user-name", null);
		String passwordPref = sharedPref.getString(
				"user-password", null);

		SubmitFeedbackAPIObject submitFeedbackAPIObject = new SubmitFeedbackAPIObject(
				usernamePref, passwordPref, feedbackId, replyValue, replyText);

		APIManager apiManagerObject = new APIManager(submitFeedbackAPIObject,
				this, getActivity());
		apiManagerObject.execute();

	}

	ProgressDialog progSubmitFeedback;

	/**
	 * Dispatches on the exact class of the request object, so subclasses match no branch. A null
	 * result only closes the loading dialog. A result that is not a JSONObject fails the cast,
	 * shows an error toast and leaves responseObject null for the branches below.
	 */
	@Override
	public void taskCompletionResult(Object result, APIObject objectType) {

		hideLoadingDialog();
		JSONObject responseObject = null;

		if (result != null) {

			try {

				responseObject = (JSONObject) result;

				if (objectType.getClass().equals(SubmitCommentAPIObject.class)) {
					if (responseObject.getString("errorCode").equals("0")) {

						commentBox.setText("");
						commentBox.setVisibility(View.GONE);
						postCommentBtn.setVisibility(View.GONE);
						commentTextview.setVisibility(View.GONE);

						showToast(R.string.toast_comment_submitted);

					} else {

						showToast(R.string.toast_comment_submitted_error);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.toast_default_api_error);
			}

			// Shows the station's feedback question: yesno gives two buttons that submit 1 or 0,
			// fivestars shows the rating bar, any other type or no question hides both controls.
			if (objectType.getClass().equals(GetFeedbackAPIObject.class)) {
				JsonParser parser = new JsonParser();
				feedback = parser.parseGetFeedback(responseObject);
				rBar = (RatingBar) view.findViewById(R.id.ratingBar);
				// Resetting to 0 can fire a listener left from an earlier station; its zero check
				// keeps the reset from submitting anything.
				rBar.setRating(0);
				LinearLayout linLayout = (LinearLayout) view
						.findViewById(R.id.buttonLayout);
				TextView questionTextview = (TextView) view
						.findViewById(R.id.questionTextview);

				try {

					if (feedback.questionAvailable) {
						questionTextview.setText(feedback.question);
						questionTextview.setVisibility(View.VISIBLE);

						if (feedback.type.equals("yesno")) {
							rBar.setVisibility(View.GONE);
							linLayout.setVisibility(View.VISIBLE);
							Button btnYes = (Button) view
									.findViewById(R.id.yesLike);
							btnYes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									makeSubmitFeedbackApiCall(feedback.id, "1",
											"");
								}
							});

							Button btnNo = (Button) view
									.findViewById(R.id.noLike);
							btnNo.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									makeSubmitFeedbackApiCall(feedback.id, "0",
											"");
								}
							});

						} else if (feedback.type.equals("fivestars")) {

							rBar.setVisibility(View.VISIBLE);
							rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

								@Override
								public void onRatingChanged(RatingBar rBar,
										float rating, boolean fromUser) {

									if (rBar.getRating() != 0) {

										// Stars are sent zero-based: one star submits "0" and five
										// stars submit "4".
										makeSubmitFeedbackApiCall(feedback.id,
												String.valueOf((int) rating - 1),
												"");
									}

								}
							});
							linLayout.setVisibility(View.GONE);
						} else {

							rBar.setVisibility(View.GONE);
							linLayout.setVisibility(View.GONE);
							questionTextview.setText("");

						}
					} else {

						rBar.setVisibility(View.GONE);
						linLayout.setVisibility(View.GONE);
						questionTextview.setText("");
						questionTextview.setVisibility(View.GONE);

					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.toast_default_api_error);
				}

			} else if (objectType.getClass().equals(
					ChargingStationDetailAPIObject.class)) {
				// On errorCode "0" the connector grid is built first, because it sets the sizes
				// that setSlidingUpPanelData reads. Feedback and picture requests then start and
				// return through this method, and the panel texts come from the list entry whose
				// id equals the detail id or has the form mock-<id>-station.
				try {
					if (responseObject.getString("errorCode").equals("0")) {
						SharedPreferences sharedPref = getActivity().getSharedPreferences(
								"shared-preferences",
								Context.MODE_PRIVATE);

						String usernamePref = sharedPref.getString(
								"user-name", null);
						String passwordPref = sharedPref.getString(
								"user-password", null);

						JsonParser parser = new JsonParser();

						chargingStationDetailed = parser
								.parseChargingStationDetailed(responseObject);

						chargingStationId = chargingStationDetailed.id;
						setConnectorButtons(chargingStationDetailed);
						new APIManager(new GetFeedbackAPIObject(usernamePref, passwordPref,
								chargingStationDetailed.id), this, getActivity()).execute();
						new APIManager(new ChargingStationImageAPIObject(usernamePref,
								chargingStationDetailed.id), this, getActivity()).execute();

						final List<ChargingStation> chargingStationList = ChargingStationManager
								.getInstance().getAllChargingStations();

						for (int i = 0; i < chargingStationList.size(); i++) {

							if (chargingStationList.get(i).id
									.equals(chargingStationDetailed.id)
									|| ("mock-" + chargingStationList.get(i).id + "-station")
											.equals(chargingStationDetailed.id)) {

								setSlidingUpPanelData(
										chargingStationList.get(i),
										chargingStationDetailed);

								break;

							}

						}
					} else {
						showToast(R.string.toast_error_parsing);
					}
				} catch (Exception e) {
					showToast(R.string.toast_default_api_error);
					e.printStackTrace();
				}

			} else if (objectType.getClass().equals(UploadImageAPIObject.class)) {

				JsonParser parser = new JsonParser();

				String errorCode;

				if (responseObject != null) {
					try {
						errorCode = parser.parseUploadImage(responseObject);

						if (errorCode.equals("0")) {
							showToast(R.string.toast_image_upload_success);
						} else {
							showToast(R.string.toast_image_upload_failure);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.toast_image_upload_failure);
					}

				}

			}

			else if (objectType.getClass().equals(
					ChargingStationImageAPIObject.class)) {

				try {

					JsonParser parser = new JsonParser();
					ChargingStationImageObject imageObject;

					imageObject = parser
							.parseChargingStationImage(responseObject);

					// A non-empty url starts a download whose bitmap arrives in onTaskCompleted;
					// an empty url shrinks the picture view to zero size.
					if (imageObject.errorCode.equals("0")) {

						final String pictureUrl = imageObject.url;
						if (pictureUrl.length() > 0) {
							providerImageLayout.setVisibility(View.VISIBLE);
							providerLoadingText.setVisibility(View.VISIBLE);
							providerImageView.setVisibility(View.GONE);
							new DownloadImageTask(
									(ImageView) getActivity().findViewById(
											R.id.providerPicture),
									getActivity(), this, providerImageView)
									.execute(pictureUrl);
						} else {

							providerImageView.setImageBitmap(null);
							providerImageView.getLayoutParams().height = 0;
							providerImageView.getLayoutParams().width = 0;
							providerImageView.setVisibility(View.GONE);

						}

					} else {
						showToast(R.string.toast_error_parsing);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.toast_error_parsing);
				}

			} else if (objectType.getClass()
					.equals(StartChargingAPIObject.class)) {

				// The loading dialog was already hidden at the top; hideLoadingDialog does nothing
				// on a second call.
				hideLoadingDialog();

				DatabaseCommands dbActions = new DatabaseCommands(
						getActivity());

				try {

					JsonParser parser = new JsonParser();
					StartChargingObject startObject = parser
							.parseStartChargingSession(responseObject);

					String errorcode = startObject.errorCode;

					if (errorcode.equals("0")) {

						// The started session is kept as a current session, and the status check is
						// scheduled with the intent and request code that its cancellations use.
						chargingSessionContentValues.put("sessionID", startObject.sessionId);
						chargingSessionContentValues.put("connectorID", startObject.connectorId);
						chargingSessionContentValues.put("chargingStationName", startObject.operator.name);
						chargingSessionContentValues.put("chargingStationAddress", startObject.street + " "
								+ startObject.streetNumber + ", " + startObject.city + ", " + startObject.country);
						for (ConnectorData connector : startObject.connectorData) {
							if (connector.id.equals(startObject.connectorId)) {
								chargingSessionContentValues.put("apiid", connector.evseId);
								chargingSessionContentValues.put("speed", connector.chargingSpeed + " kW");
								chargingSessionContentValues.put("connectorName", connector.name);
							}
						}
						chargingSessionContentValues.put("dateStart", DateManager.getStringForDate(new Date()));
						chargingSessionContentValues.put("currentChargingSessionUserNameForeignKey", getSavedUsername());
						dbActions.insertSessionData(chargingSessionContentValues);
						chargingSessionContentValues = new ContentValues();
						alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
						pintent = PendingIntent.getService(getActivity(), 0,
								new Intent(getActivity(), CheckStatusService.class), 0);
						// RTC_WAKEUP fires the status check now and then every 60 * 1000 = 60000
						// ms, even when the device sleeps, until the receiver cancels it.
						alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pintent);

						new AlertDialog.Builder(getActivity())
								.setMessage(startObject.message)
								.setNeutralButton(getString(R.string.button_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int arg1) {

												dialog.dismiss();
											}
										}).create().show();

					} else {

						// A rejected start discards the prepared row so the next attempt begins
						// empty, and the server's message is shown.
						chargingSessionContentValues = new ContentValues();

						new AlertDialog.Builder(getActivity())
								.setMessage(startObject.message)
								.setNeutralButton(getString(R.string.button_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int arg1) {

												dialog.dismiss();
											}
										}).create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse or database failures show the timeout message to the user.
					new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.toast_timeout))
							.setNeutralButton(getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {

											dialog.dismiss();
										}
									}).create().show();
				}

				if (responseObject != null) {

					Log.e("startChargingSessionResponse",
							responseObject.toString());

				}

			} else if (objectType.getClass().equals(
					SubmitFeedbackAPIObject.class)) {

				// The feedback dialog is dismissed first; only an errorCode of "0" shows a
				// confirmation, other codes show nothing.
				JsonParser parser = new JsonParser();
				String errorCode;
				if (progSubmitFeedback != null)
					progSubmitFeedback.dismiss();
				try {
					errorCode = parser.parseSubmitAppFeedback(responseObject);

					if (errorCode.equals("0")) {
						Toast.makeText(getActivity(),
								getString(R.string.toast_feedback_submitted),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.toast_error_parsing);
				}

			} else if (objectType.getClass().equals(
					RegisterAndroidDeviceAPIObject.class)) {
				// Starts as an empty string, so a missing result falls into the failure toast
				// rather than throwing.
				String errorCode = new String();
				JsonParser parser = new JsonParser();
				try {

					if (result != null) {
						errorCode = parser
								.parseRegisterAndroidDevice((JSONObject) result);
					}

					if (!errorCode.equals("0")) {
						Toast.makeText(
								getActivity(),
								getString(R.string.toast_registerdevice_failure),
								Toast.LENGTH_SHORT).show();
					} else {
						showToast(R.string.toast_registerdevice_success);
					}

				} catch (Exception e) {

					Toast.makeText(
							getActivity(),
							getString(R.string.toast_registerdevice_failure),
							Toast.LENGTH_SHORT).show();

					e.printStackTrace();
				}
				Log.e("registerResponseInMapfragment", result + "");
			}

		}

	}

	/**
	 * Crops the middle band, starting at one third of the height and half the height tall; a 900
	 * px high bitmap gives rows 300 to 750. The view keeps the band's proportions: a 800 by 600
	 * bitmap on a 1080 px screen gets height 0.5 * 1080 * 0.75 = 405. A failed crop falls back to
	 * the whole bitmap.
	 */
	private void setImage(final Bitmap bitmap) {
		try {

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			double bitmapHeight = bitmap.getHeight();
			double bitmapWidth = bitmap.getWidth();
			int bitmapWidthInt = (int) bitmapWidth;
			int bitmapHeightInt = (int) bitmapHeight;
			try {
				croppedBitmap = Bitmap.createBitmap(bitmap, 0,
						bitmapHeightInt / 3, bitmapWidthInt,
						bitmapHeightInt / 2);
			} catch (Exception e) {
				e.printStackTrace();
				croppedBitmap = bitmap;
			}

			double imageDimension = bitmapHeight / bitmapWidth;

			providerImageView.setImageBitmap(croppedBitmap);
			providerImageView.getLayoutParams().width = width;
			providerImageView.getLayoutParams().height = (int) (0.5 * width * imageDimension);
			// The click dialog receives the original uncropped bitmap.
			providerImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.e("image", "clicked");
					DialogFragmentProviderImage dialog = DialogFragmentProviderImage
							.newInstance(providerImageView, bitmap);
					dialog.show(getActivity().getFragmentManager(),
							"DialogFragmentProviderImage");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * this is called when the image was downloaded from the Download image task
	 * 
	 * sets the image from the bitmap
	 * 
	 * @param bitmap
	 *            the downloaded image
	 */
	@Override
	public void onTaskCompleted(Bitmap bitmap) {
		providerLoadingText.setVisibility(View.GONE);

		providerImageView.setVisibility(View.VISIBLE);
		setImage(bitmap);

	}

	/**
	 * method to test if notification is working
	 * 
	 */
	public void testNotification() {

		final NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(getActivity(), LoginActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intentp = PendingIntent.getActivity(getActivity(), 0,
				notificationIntent, 0);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Set the icon, scrolling text and timestamp
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				getActivity()).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Sample App - ")
				.setLights(Color.BLUE, 500, 500).setContentText("message")
				.setAutoCancel(true).setTicker("Notification from sampleapp")
				.setVibrate(new long[] { 100, 250, 100, 250, 100, 250 })
				.setSound(alarmSound).setAutoCancel(true)
				.setContentIntent(intentp);

		int notificationId = 0;

		Notification notification = nBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(notificationId, notification);

	}

	/**
	 * Any open loading dialog is closed first, so at most one exists; value decides whether back
	 * can cancel it, and cancelling runs no action.
	 */
	@Override
	public void showLoadingDialog(int stringID, Boolean value) {
		hideLoadingDialog();
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.dialog_loading);
		dialog.setMessage(getString(stringID));
		dialog.setCancelable(value);
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.show();
	}

	/**
	 * Clearing the field makes repeated calls harmless no-ops.
	 */
	@Override
	public void hideLoadingDialog() {
		if (dialog != null){
			dialog.dismiss();
			dialog = null; 
		}
	}

	/**
	 * Sends the stored credentials, the connector id and the payment reference with the flag
	 * false; the request is kept in a field and its result arrives in the StartChargingAPIObject
	 * branch of taskCompletionResult.
	 */
	public void startChargingSessionApiCall(PaymentMethod paymentMethod,
			String connectorId) {

		showLoadingDialog(R.string.dialog_loading_startingSession, false);

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		String usernamePref = sharedPref
				.getString("user-name", null);
		String passwordPref = sharedPref.getString(
				"user-password", null);

		StartChargingAPIObject startChargingSession = new StartChargingAPIObject(
				usernamePref, passwordPref, connectorId,
				paymentMethod.reference, false);

		apiManagerObjectStartChargingSession = new APIManager(
				startChargingSession, this, getActivity());
		apiManagerObjectStartChargingSession.execute();

	}

	/**
	 * This variant sends no payment reference, sets the flag true, shows no dialog and keeps no
	 * reference to the request.
	 */
	public void startChargingSessionApiCall(final int connectorId) {

		Log.e("service", "toBeStarted");

		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"shared-preferences", Context.MODE_PRIVATE);

		String usernamePref = sharedPref
				.getString("user-name", null);
		String passwordPref = sharedPref.getString(
				"user-password", null);

		StartChargingAPIObject startChargingSession = new StartChargingAPIObject(
				usernamePref, passwordPref, connectorId, true);

		APIManager apiManagerObject = new APIManager(startChargingSession,
				this, getActivity());
		apiManagerObject.execute();

	}

	/**
	 * Scans every running service of the device for one whose class name equals
	 * CheckStatusService.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (CheckStatusService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Callback from the payment dialog that startChargingSession opened; it continues the start
	 * with the chosen method.
	 */
	@Override
	public void onItemClicked(PaymentMethod paymentMethod,
			String connectorId) {

		startChargingSessionApiCall(paymentMethod, connectorId);

	}

	/**
	 * Builds one price row, name left and amount right, using the 2:1 weights from onCreateView.
	 * The amount is formatted with two decimals in the default locale, so "1.5" prints as 1.50
	 * followed by a space and a fixed suffix; a non-numeric price throws.
	 */
	private LinearLayout addprice(String name, String price) {

		LinearLayout linLayoutPrices = new LinearLayout(getActivity());

		TextView tvName = new TextView(getActivity());
		tvName.setText(name);

		TextView tvPrice = new TextView(getActivity());
		tvPrice.setText(String.format("%.2f", Double.valueOf(price)) + " \ufffd");

		tvName.setGravity(Gravity.LEFT);
		tvName.setLayoutParams(textview_left);

		tvPrice.setGravity(Gravity.RIGHT);
		tvPrice.setLayoutParams(textview_right);

		linLayoutPrices.addView(tvName);
		linLayoutPrices.addView(tvPrice);

		return linLayoutPrices;
	}

	/**
	 * @category registers the device at GCM in the background and continues
	 *           with doAfterAsyncTask
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Network call, kept off the main thread. On failure regId keeps its previous,
				// empty value, and onPostExecute stores and sends nothing.
				regId = gcm.register(CommonUtilities.SENDER_ID);
			} catch (MalformedURLException e) {
				Log.e(TAG, "MalformedURLException caught!", e);
			} catch (Exception e) {
				Log.e(TAG, "Exception caught!", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!regId.isEmpty())
				doAfterAsyncTask();
		}

	}
}
