/*
 * Shows a map in one of two modes chosen by the "is_location_view" intent extra: viewing a given
 * latitude/longitude with a marker, or picking a location by searching, locating the device and
 * zooming, then returning the map centre to the caller. Locating registers listeners on each
 * enabled network or GPS provider; their callbacks and a delayed timeout post messages to one
 * Handler, which either moves the map to the best fix or falls back to a background LocateUtils
 * request. Address search geocodes in an AsyncTask and falls back to LocateUtils when the Geocoder
 * finds nothing. The listener fixes, isFirstTime, mLocateTask and the two lazily built progress
 * dialogs are shared between these paths.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.message.LocateUtils;
import com.chinamobile.cmi.jego.ui.view.MapOverLay;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;

/**
 * Map screen that doubles as a location picker and a location viewer; all clicks are routed
 * through the single onClick below.
 */
public class SelectLocationActivity extends MapActivity implements
		View.OnClickListener {
	private final static String TAG = "SelectLocationActivity";
	private EditText searchAdress;
	private Button searchLocBtn;
	private Button getMyLocBtn;
	private LinearLayout shareLocBtn;
	private Button zoomOutBtn;
	private Button zoomInBtn;
	private RelativeLayout locCenterLayout;
	private MapController mapController;
	private MapView mapView;
	private LinearLayout locSearchLayout;
	private Bitmap searchArrow;

	private RCSProgressDialog mAddrDialog = null;
	private RCSProgressDialog mLocDialog = null;

	/**
	 * Time allowed after registering the provider listeners before the fallback lookup in
	 * getLocationFromLocate starts.
	 */
	private static final long LOCATION_TIMEOUT_TIME = 5 * 1000;
	/**
	 * Message codes handled only by mHandler; the listeners, the timeout and the cancel paths
	 * communicate through them.
	 */
	private static final int EVENT_LOCATION_CHANGED = 2;
	private static final int EVENT_STOP_LOCATION = 3;
	private static final int EVENT_LOCATION_TIMEOUT = 4;
	static final int DIALOG_TYPE_LOCATION_SETTINGS = 0;
	static final int DIALOG_TYPE_WIRELESS_SETTINGS = 1;

	private LocationManager mLocationManager = null;

	/**
	 * Latest fixes from the two listeners, compared by getLocation; a provider that is disabled
	 * when listeners are registered has its fix reset to null so a stale value is not chosen.
	 */
	private Location mNetLocation = null;
	private Location mGpsLocation = null;
	
	/**
	 * A 200 ms interval with zero distance asks for every fix the provider produces; the first one
	 * ends the session anyway.
	 */
	private static final long minTime = 200;
	private static final float minDistance = 0;
	
	/**
	 * True while the automatic locate started in onCreate is still pending, so a failure of that
	 * first attempt is silent; any later failed attempt shows a toast.
	 */
	private boolean isFirstTime = true;

	/**
	 * Kept so EVENT_STOP_LOCATION can cancel the fallback task.
	 */
	private AsyncTask<Context, Integer, Location> mLocateTask = null;

	/**
	 * Created while the activity is constructed on the main thread, so every message below runs on
	 * the UI thread and may touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoggerUtil.d("Location", TAG, "handleMessage", "handlerMessage event:"
					+ msg.what);
			switch (msg.what) {

			// The first fix from either provider ends the session: unregister, drop the pending
			// timeout so the fallback never starts, then move the map.
			case EVENT_LOCATION_CHANGED:
				releaseLocationListener();
				removeMessages(EVENT_LOCATION_TIMEOUT);
				dismissLocProgressDialog();
				updateMyLocation();
				break;

			// Cancels with false, so a running fallback is not interrupted; a cancelled AsyncTask
			// does not run onPostExecute, so the map and dialog are left alone.
			case EVENT_STOP_LOCATION:
				releaseLocationListener();
				removeMessages(EVENT_LOCATION_CHANGED);
				removeMessages(EVENT_LOCATION_TIMEOUT);
				if (mLocateTask != null) {
					mLocateTask.cancel(false);
				}
				break;

			// No fix arrived in time; the progress dialog stays up until the fallback task's
			// onPostExecute dismisses it.
			case EVENT_LOCATION_TIMEOUT:
				releaseLocationListener();
				getLocationFromLocate(SelectLocationActivity.this);
				break;

			default:
				break;
			}

			LoggerUtil.d("Location", TAG, "handeMessage", "end---" + msg.what);
		}
	};

	/**
	 * Required by MapActivity; this screen never draws routes.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location);

		mapView = (MapView) findViewById(R.id.sel_loc_mapview);
		mapController = mapView.getController();
		mapView.setBuiltInZoomControls(false);
		// Built-in zoom controls are off because the zoom buttons below change the level by one
		// step each.
		mapController.setZoom(15);

		searchArrow = BitmapFactory.decodeResource(getResources(),R.drawable.loc_view_flag);

		locSearchLayout = (LinearLayout) findViewById(R.id.sel_loc_search);
		searchAdress = (EditText) findViewById(R.id.sel_loc_search_text);
		searchLocBtn = (Button) findViewById(R.id.sel_loc_search_btn);
		getMyLocBtn = (Button) findViewById(R.id.sel_loc_myloc_btn);

		locCenterLayout = (RelativeLayout) findViewById(R.id.sel_loc_center_layout);

		shareLocBtn = (LinearLayout) findViewById(R.id.sel_loc_center_btn);
		zoomOutBtn = (Button) findViewById(R.id.sel_loc_zoomout_btn);
		zoomInBtn = (Button) findViewById(R.id.sel_loc_zoomin_btn);
		searchLocBtn.setOnClickListener(this);
		getMyLocBtn.setOnClickListener(this);
		shareLocBtn.setOnClickListener(this);
		zoomOutBtn.setOnClickListener(this);
		zoomInBtn.setOnClickListener(this);
		
		mAddrDialog = null;
		mLocDialog = null;
		// Obtained from the application context held by ConfigurationManager rather than from this
		// activity.
		mLocationManager = (LocationManager) ConfigurationManager.getInstance()
				.getContext().getSystemService(Context.LOCATION_SERVICE);
		Intent intent = getIntent();
		boolean isLocationView = intent.getBooleanExtra("is_location_view",
				false);
		
		LoggerUtil.d("Location", TAG, "onCreate", "isLocationView:" + isLocationView );
		// Picker mode starts locating at once without a progress dialog; the result of the
		// registration seeds isFirstTime, so if no provider is enabled, later failures are not
		// silent.
		if (!isLocationView) {
			// select location
			locSearchLayout.setVisibility(View.VISIBLE);
			locCenterLayout.setVisibility(View.VISIBLE);
			isFirstTime = addLocationPeriodListener();
		} else {
			// location view
			locSearchLayout.setVisibility(View.GONE);
			locCenterLayout.setVisibility(View.GONE);
			// get location info
			double latitude = intent.getDoubleExtra("latitude", 0);
			double longitude = intent.getDoubleExtra("longitude", 0);
			updateViewLoc(latitude, longitude);
		}
	}

	@Override
	protected void onDestroy() {
		LoggerUtil.d("Location", TAG, "onDestroy", null);
		super.onDestroy();

		// Posted rather than handled directly, so listener removal and task cancellation run on
		// the next looper pass after destruction.
		mHandler.sendEmptyMessage(EVENT_STOP_LOCATION);
		
		dismissAddressProgressDialog();
		dismissLocProgressDialog();
		mAddrDialog = null;
		mLocDialog = null;
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sel_loc_search_btn:
			updateSearchLoc();
			break;
		case R.id.sel_loc_myloc_btn:
			getMyLocation();
			break;
		case R.id.sel_loc_zoomout_btn:
			int level1 = mapView.getZoomLevel();
			mapController.setZoom(level1 - 1);
			break;
		case R.id.sel_loc_zoomin_btn:
			int level2 = mapView.getZoomLevel();
			mapController.setZoom(level2 + 1);
			break;
		case R.id.sel_loc_center_btn:
			returnLocContent();
			break;
		default:
			break;
		}
	}

	private void updateSearchLoc() {
		// Ignored while an address search dialog is showing, which keeps searches from
		// overlapping.
		if (mAddrDialog == null || !mAddrDialog.isShowing()) {
			String address = searchAdress.getEditableText().toString().trim();
			LoggerUtil.d("Location", TAG, "updateSearchLoc", "address:" + address );
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(this, getString(R.string.im_please_enter_address), Toast.LENGTH_SHORT).show();
				return;
			}
			boolean isAddressName = false;
			double[] coords = new double[2];
			try {
				// Input of the form "latitude,longitude" is used directly: "39.9,116.4" animates
				// to GeoPoint(39900000, 116400000). "Beijing" has no second part, so parts[1]
				// throws and the text is geocoded instead, as does "a,5" through the number parse.
				String[] parts = address.split(",");
				if (TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
					isAddressName = true;
				}

				coords[0] = Double.parseDouble(parts[0]);
				coords[1] = Double.parseDouble(parts[1]);
			} catch (Exception e) {
				// not a "latitude,longitude" pair, search it as an address name
				isAddressName = true;
			}
			
			LoggerUtil.d("Location", TAG, "updateSearchLoc", "isAddressName:" + isAddressName );
			if (isAddressName) {
				showAddressProgressDialog();
				doSearchingAddress(address);
			} else {
				// GeoPoint takes microdegrees, so each degree value is multiplied by 1E6 and
				// truncated to int.
				GeoPoint searchGeoPoint = new GeoPoint((int) (coords[0] * 1E6),
						(int) (coords[1] * 1E6));
				mapController.animateTo(searchGeoPoint);
			}
		}
	}

	private void doSearchingAddress(final String address) {
		// Geocoding and the LocateUtils fallback run off the UI thread; onPostExecute then updates
		// the map on the UI thread.
		AsyncTask<String, Void, GeoPoint> geoImgDownloaderAsyncTask = new AsyncTask<String, Void, GeoPoint>() {

			@Override
			protected GeoPoint doInBackground(String... params) {
				GeoPoint searchGeoPoint = null;
				try {
					LoggerUtil.d("Location", TAG, "doSearchingAddress", "doInBackground address:" + address );
					if (!TextUtils.isEmpty(address)) {
						searchGeoPoint = getGeoPointByAddress(address);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return searchGeoPoint;
			}

			@Override
			protected void onPostExecute(GeoPoint searchGeoPoint) {
				dismissAddressProgressDialog();
				LoggerUtil.d("Location", TAG, "doSearchingAddress", "onPostExecute searchGeoPoint:" + searchGeoPoint );
				if (searchGeoPoint != null) {
					mapController.animateTo(searchGeoPoint);
				} else {
					Toast.makeText(SelectLocationActivity.this, getString(R.string.get_location_failed),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		geoImgDownloaderAsyncTask.execute(address);
	}

	private GeoPoint getGeoPointByAddress(String address) {
		GeoPoint point;

		if (address == null || address == "") {
			return null;
		}

		// Asks for at most one match; an empty result or an IOException both fall back to
		// LocateUtils.getLocationInfo, converted to a GeoPoint.
		Geocoder myGeocoder = new Geocoder(this);
		try {
			List<Address> addressList = myGeocoder.getFromLocationName(address, 1);
			if (addressList != null && !addressList.isEmpty()) {
				Address tempAddress = addressList.get(0);
				LoggerUtil.d("Location", TAG, "getGeoPointByAddress",
						"tempAddress.getLatitude():"
								+ tempAddress.getLatitude()
								+ " tempAddress.getLongitude():"
								+ tempAddress.getLongitude());
				double myLatitude = tempAddress.getLatitude() * 1E6;
				double myLongitude = tempAddress.getLongitude() * 1E6;

				point = new GeoPoint((int) myLatitude, (int) myLongitude);
			} else {
				LoggerUtil.d("Location", TAG, "getGeoPointByAddress", "getFromLocationName  null");
				point = LocateUtils.getGeoPoint(LocateUtils.getLocationInfo(address));
			}
		} catch (IOException e) {
			e.printStackTrace();

			point = LocateUtils.getGeoPoint(LocateUtils.getLocationInfo(address));
		}

		return point;
	}

	private void showAddressProgressDialog() {
		LoggerUtil.d("Location", TAG, "showAddressProgressDialog", "" );
		// Built once and reused; cancelling only dismisses it, and the search task keeps running
		// and still moves the map when it completes.
		if (mAddrDialog == null) {
			mAddrDialog = new RCSProgressDialog(this);
			mAddrDialog.setMessage(getString(R.string.message_location_obtaining));
			mAddrDialog.setIndeterminate(false);
			mAddrDialog.setCancelable(true);
			mAddrDialog.setCanceledOnTouchOutside(false);
			mAddrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mAddrDialog != null && mAddrDialog.isShowing()) {
						mAddrDialog.dismiss();
					}
				}
			});
		}

		if (!mAddrDialog.isShowing()) {
			mAddrDialog.show();
		}
	}

	private void dismissAddressProgressDialog() {
		LoggerUtil.d("Location", TAG, "dismissAddressProgressDialog", "" );
		if (mAddrDialog != null && mAddrDialog.isShowing()) {
			mAddrDialog.dismiss();
		}
	}

	/**
	 * Does nothing while a locate dialog is showing; when no provider is enabled,
	 * addLocationPeriodListener has already shown the settings prompt, so no progress dialog
	 * appears.
	 */
	private void getMyLocation() {
		if (mLocDialog == null || !mLocDialog.isShowing()) {
			LoggerUtil.d("Location", TAG, "getMyLocation", "" );
			if (addLocationPeriodListener()) {
				showLocProgressDialog();
			}
		}
	}

	/**
	 * getLocation may return null, in which case the map stays where it is and, since the dialog
	 * was already dismissed, nothing is shown.
	 */
	private void updateMyLocation(){
		Location myLocation = getLocation();
		LoggerUtil.d("Location", TAG, "updateMyLocation", "myLocation:" + myLocation );
		if (myLocation != null) {
			GeoPoint searchGeoPoint = new GeoPoint(
					(int) (myLocation.getLatitude() * 1E6),
					(int) (myLocation.getLongitude() * 1E6));
			mapController.animateTo(searchGeoPoint);
			if (isFirstTime) {
				isFirstTime = false;
			}
		}
	}

	private void showLocProgressDialog() {
		LoggerUtil.d("Location", TAG, "showLocProgressDialog", "" );
		if (mLocDialog == null) {
			mLocDialog = new RCSProgressDialog(this);
			mLocDialog
					.setMessage(getString(R.string.message_location_obtaining));
			mLocDialog.setIndeterminate(false);
			mLocDialog.setCancelable(true);
			mLocDialog.setCanceledOnTouchOutside(false);
			// Cancelling also posts EVENT_STOP_LOCATION, which unregisters the listeners, clears
			// pending messages and cancels any fallback task.
			mLocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mLocDialog != null && mLocDialog.isShowing()) {
						mLocDialog.dismiss();
					}

					mHandler.sendEmptyMessage(EVENT_STOP_LOCATION);
				}
			});
		}

		if (!mLocDialog.isShowing()) {
			mLocDialog.show();
		}
	}

	private void dismissLocProgressDialog() {
		LoggerUtil.d("Location", TAG, "dismissLocProgressDialog", "" );
		if (mLocDialog != null && mLocDialog.isShowing()) {
			mLocDialog.dismiss();
		}
	}

	private void showLocSettingDialog(String message) {
		LoggerUtil.d("Location", TAG, "showLocSettingDialog", ""  );
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String title = getApplicationContext().getString(R.string.map_title);

		final String yes = getApplicationContext().getString(R.string.yes);
		final String no = getApplicationContext().getString(R.string.no);

		// The button labelled yes opens the system location source settings; the one labelled no
		// just cancels the prompt.
		builder.setMessage(message).setTitle(title)
				.setNegativeButton(yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}).setPositiveButton(no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Registers a listener for each enabled provider and returns whether at least one was
	 * registered. When one was, any pending timeout is removed before a new one is sent, so
	 * repeated calls keep a single timeout pending 5 seconds after the latest call.
	 */
	private boolean addLocationPeriodListener() {
		LoggerUtil.d("Location", TAG, "addLocationPeriodListener", ""  );
		boolean isNetProviderEnabled = false;
		if (LocateUtils.isProviderEnabled(mLocationManager,
				LocationManager.NETWORK_PROVIDER)) {
			LoggerUtil.d("Location", TAG, "addLocationPeriodListener",  "requestLocationUpdates NETWORK_PROVIDER");
			isNetProviderEnabled = true;
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					mNetLocationListener);

		} else {
			mNetLocation = null;
		}

		boolean isGpsProviderEnabled = false;
		if (LocateUtils.isProviderEnabled(mLocationManager,
				LocationManager.GPS_PROVIDER)) {
			isGpsProviderEnabled = true;

			LoggerUtil.d("Location", TAG, "addLocationPeriodListener",  "requestLocationUpdates GPS_PROVIDER");
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, minTime, minDistance,
					mGpsLocationListener);
		} else {
			mGpsLocation = null;
		}

		boolean ret;
		if (!isNetProviderEnabled && !isGpsProviderEnabled) {
			String content = getString(R.string.open_the_gps_alert);
			showLocSettingDialog(content);
			ret = false;
		} else {
			mHandler.removeMessages(EVENT_LOCATION_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(EVENT_LOCATION_TIMEOUT,
					LOCATION_TIMEOUT_TIME);
			ret = true;
		}

		return ret;
	}

	public void releaseLocationListener() {
		LoggerUtil.d("Location", TAG, "releaseLocationListener", null);
		try {
			// Both listeners are removed even if only one was registered; any exception is only
			// logged.
			mLocationManager.removeUpdates(mNetLocationListener);

			mLocationManager.removeUpdates(mGpsLocationListener);
		} catch (Exception e) {
			LoggerUtil.e("Location", TAG, "releaseLocationListener", e.toString() );
		}
	}

	/**
	 * Chooses the provider whose listener fix is newer, with ties going to network, then keeps the
	 * provider's last known location instead when LocateUtils.isBetterLocation rates it higher.
	 * For example, with GPS and network fixes both timed 5000, the network branch is taken. With
	 * no listener fix at all the result is null.
	 */
	public Location getLocation() {
		LoggerUtil.d("Location", TAG, "getLocation", ""  );
		Location loc = null;

		Location netLoc = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLoc = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (mGpsLocation == null && mNetLocation != null) {
			LoggerUtil.d("Location", TAG, "getLocation", "mGpsLocation == null mNetLocation != null"  );
			if (netLoc != null) {
				loc = LocateUtils.isBetterLocation(netLoc, mNetLocation) ? netLoc
						: mNetLocation;
			} else {
				loc = mNetLocation;
			}
		} else if (mGpsLocation != null && mNetLocation == null) {
			LoggerUtil.d("Location", TAG, "getLocation", "mGpsLocation != null mNetLocation == null"  );
			if (gpsLoc != null) {
				loc = LocateUtils.isBetterLocation(gpsLoc, mGpsLocation) ? gpsLoc
						: mGpsLocation;
			} else {
				loc = mGpsLocation;
			}
		} else if (mGpsLocation != null && mNetLocation != null
				&& mGpsLocation.getTime() <= mNetLocation.getTime()) {
			LoggerUtil.d("Location", TAG, "getLocation", "loc = mNetLocation"  );
			if (netLoc != null) {
				loc = LocateUtils.isBetterLocation(netLoc, mNetLocation) ? netLoc
						: mNetLocation;
			} else {
				loc = mNetLocation;
			}
		} else if (mGpsLocation != null && mNetLocation != null
				&& mGpsLocation.getTime() > mNetLocation.getTime()) {
			LoggerUtil.d("Location", TAG, "getLocation", "loc= mGpsLocation"  );
			if (gpsLoc != null) {
				loc = LocateUtils.isBetterLocation(gpsLoc, mGpsLocation) ? gpsLoc
						: mGpsLocation;
			} else {
				loc = mGpsLocation;
			}
		}else{

			LoggerUtil.e("Location", TAG, "getLocation", "loc==null"  );
		}
		
		if ( loc != null ){

			LoggerUtil.d("Location", TAG, "getLocation", loc.getLatitude() + "," + loc.getLongitude() + ",time = " + loc.getTime()  );
		}

		return loc;
	}

	/**
	 * Returns the current map centre, not a located fix, under "ShareLocationContent" with
	 * RESULT_OK, and closes the screen.
	 */
	private void returnLocContent() {
		GeoPoint centerGeoPoint = mapView.getMapCenter();
		String locContent = geoPointToString(centerGeoPoint);
		LoggerUtil.d("Location", TAG, "returnLocContent", "locContent=" + locContent );
		Intent intent = new Intent();
		intent.putExtra("ShareLocationContent", locContent);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String geoPointToString(GeoPoint geoPoint) {
		String result = "";
		LoggerUtil.d("Location", TAG, "geoPointToString", "geoPoint=" + geoPoint );
		if (geoPoint != null) {
			// The string is longitude first: latitudeE6 39900000 and longitudeE6 116400000 give
			// "116.4,39.9"; a null point gives the empty string.
			double longitude = geoPoint.getLongitudeE6() / 1E6;
			double latitude = geoPoint.getLatitudeE6() / 1E6;
			result = String.valueOf(longitude) + "," + String.valueOf(latitude);
		}
		return result;
	}

	private void updateViewLoc(double latitude, double longitude) {
		LoggerUtil.d("Location", TAG, "updateViewLoc", "latitude="
				+ latitude + " longitude=" + longitude );
		GeoPoint searchGeoPoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		mapController.animateTo(searchGeoPoint);

		// Clears all existing overlays so only this single marker is drawn.
		List<Overlay> overLayList = mapView.getOverlays();
		overLayList.clear();
		overLayList.add(new MapOverLay(searchGeoPoint, searchArrow));
	}

	/**
	 * Runs on the thread that requested updates; it stores the fix and hands off to mHandler.
	 */
	public final LocationListener mNetLocationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			if (location != null) {

				LoggerUtil.d("Location",TAG, 	"mNetLocationListener.onLocationChanged",
						location.getLatitude() + "," + location.getLongitude() + ",time = " + location.getTime()  );
				mNetLocation = location;
				// Removing before sending keeps at most one EVENT_LOCATION_CHANGED pending when
				// fixes arrive in quick succession.
				mHandler.removeMessages(EVENT_LOCATION_CHANGED);
				mHandler.sendEmptyMessage(EVENT_LOCATION_CHANGED);
			}else{
				LoggerUtil.e("Location",TAG, 	"mNetLocationListener.onLocationChanged",
						"location==null");
			}
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Mirrors the network listener but stores into mGpsLocation; whichever provider reports first
	 * ends the session.
	 */
	public final LocationListener mGpsLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {

				LoggerUtil.d("Location",TAG, 	"mGpsLocationListener.onLocationChanged",
						location.getLatitude() + "," + location.getLongitude() + ",time = " + location.getTime());
				mGpsLocation = location;
				mHandler.removeMessages(EVENT_LOCATION_CHANGED);
				mHandler.sendEmptyMessage(EVENT_LOCATION_CHANGED);
			}else{
				LoggerUtil.d("Location",TAG,"mGpsLocationListener.onLocationChanged",
						"location==null");
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	/**
	 * Fallback after the timeout: LocateUtils.requestLocationUpdates runs in the background with
	 * the argument 2, and the result is applied on the UI thread.
	 */
	private void getLocationFromLocate(final Context context) {
		AsyncTask<Context, Integer, Location> getLocationTask = new AsyncTask<Context, Integer, Location>() {

			@Override
			protected Location doInBackground(Context... params) {
				
				LoggerUtil.d("Location",TAG, 	"getLocationFromLocate", "doInBackground LocateUtils.requestLocationUpdates");
				Location loc = LocateUtils.requestLocationUpdates(
						params[0], 2);

				return loc;
			}

			@Override
			protected void onPostExecute(Location location) {
				super.onPostExecute(location);
				dismissLocProgressDialog();
				LoggerUtil.d("Location",TAG,"getLocationFromLocate",
						"onPostExecute location:" + location);
				if (location != null) {
					GeoPoint searchGeoPoint = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mapController.animateTo(searchGeoPoint);
					if (isFirstTime) {
						isFirstTime = false;
					}
				} else {
					// A failure of the automatic first attempt is silent and only clears the flag;
					// later failures show a toast.
					if (!isFirstTime) {
						Toast.makeText(SelectLocationActivity.this, getString(R.string.get_location_failed),
								Toast.LENGTH_SHORT).show();
					}else{
						isFirstTime = false;
					}
				}
			}

		};

		// Stored before execution so a stop message arriving while it runs can cancel it.
		mLocateTask = getLocationTask;
		getLocationTask.execute(context);

	}
}
