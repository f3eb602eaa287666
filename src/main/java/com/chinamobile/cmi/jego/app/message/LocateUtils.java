/*
 * Finds the device position in two ways. The first reads the last fixes from LocationManager and
 * picks the better one. The second builds a JSON request from the serving cell, the neighboring
 * cells and the wifi scan results, posts it to a geolocation web service and turns the reply into
 * a Location. requestLocationUpdates drives the second path: it collects the tower arrays, adds
 * the version, host, SIM codes, radio type and stored access token, posts the request, parses the
 * reply and saves any returned token for the next request. The static fields are shared state
 * across calls. getLocationInfo and getGeoPoint form a separate lookup from address to
 * coordinates.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocateUtils {
	/**
	 *  标识基站定位
	 */
	public static final int LOCATE_TYPE_NETWORK = 0;
	/**
	 * 标识 Wifi定位
	 */
	public static final int LOCATE_TYPE_WIFI = 1;
	/**
	 * 标识 基站和Wifi 都定位
	 */
	public static final int LOCATE_TYPE_ALL = 2;
	
    static final String ALL_PROVIDER = "gps,network";
    static final String NONE_PROVIDER = "";
	
    static final int PROVIDER_TYPE_NETWORKS = 0;
    static final int PROVIDER_TYPE_GPS = 1;
	/**
	 * getLastKnownLocation and getBetterLocation set this to PROVIDER_TYPE_GPS or
	 * PROVIDER_TYPE_NETWORKS; it keeps its old value when neither provider has a fix, and it is
	 * shared by every caller.
	 */
	static int mLastKnowLocationType = PROVIDER_TYPE_NETWORKS;
	
	/**
	 * 120000 ms; fixes further apart than this are treated as significantly newer or older,
	 * whatever their accuracy.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final String VERSION = "1.1.0"; // google api version
	private static final String HOST = "maps.google.com";
	private static final String CONTENT_TYPE = "Content-Type";
	static final String PROVIDER_GEOLOCATION = "geolocation";
	private static final String PREF_KEY_ACCESS_TOKEN = "access_token";
	private static final String LOCATE_PREF_TABLE_NAME = "locate_param";
	private static final String GEOLOCATION_URL = "https://www.google.com/loc/json";
	private static final String TAG = "LocateUtils";
	/**
	 * getCellTowerInfoJsonArray fills these from the operator string, and each cell entry built in
	 * the same pass reads them; if parsing fails, old values stay, but hasMCCAndMNC is then false
	 * so they are not written.
	 */
	private static int mMobileCountryCode;
	private static int mMobileNetworkCode;
	
    public static boolean isProviderEnabled(LocationManager locationManager,String provider){
    	boolean isEnabled;
    	isEnabled = locationManager.isProviderEnabled(provider);
    	return isEnabled;
    }
    
    /**
     * Writes the provider list, such as ALL_PROVIDER or NONE_PROVIDER, into the secure
     * LOCATION_PROVIDERS_ALLOWED setting and returns putString's result; false means the write did
     * not take.
     */
    @SuppressWarnings("deprecation")
	public static boolean setProviderByType(Context context,String provider){
        boolean res = false;
        res = Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider);
        return res;
    }
	
	/**
	 * If only one provider has a fix, that fix is returned and its type recorded; if both do,
	 * getBetterLocation decides; if neither does, the result is null and mLastKnowLocationType is
	 * unchanged.
	 */
	static Location getLastKnownLocation(LocationManager locationManager) {
		Location lastKnownLocation = null;
		Location gpsLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gpsLocation != null && networkLocation == null) {
			// gps
			lastKnownLocation = gpsLocation;
			mLastKnowLocationType = PROVIDER_TYPE_GPS;
		} else if (gpsLocation == null && networkLocation != null) {
			// network
			lastKnownLocation = networkLocation;
			mLastKnowLocationType = PROVIDER_TYPE_NETWORKS;
		} else if (gpsLocation != null && networkLocation != null) {
			// mix
			lastKnownLocation = getBetterLocation(gpsLocation, networkLocation);
		}
		return lastKnownLocation;
	}

	/**
	 * location1 must be the gps fix and location2 the network fix, because the recorded type
	 * assumes that order. Example: gps time 1000 and network time 200000 give a delta of -199000,
	 * which is below -120000, so the network fix wins; a delta of exactly -120000 keeps gps.
	 */
	static Location getBetterLocation(Location location1, Location location2) {
		// Prefer the gps fix unless it is significantly older than the network fix
		Location bestLocation = null;
		// Check whether the gps fix is significantly older
		long timeDelta = location1.getTime() - location2.getTime();
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		if (isSignificantlyOlder) {
			// the network fix
			bestLocation = location2;
			mLastKnowLocationType = PROVIDER_TYPE_NETWORKS;
		} else {
			// the gps fix
			bestLocation = location1;
			mLastKnowLocationType = PROVIDER_TYPE_GPS;
		}
		return bestLocation;
	}

	/**
	 * Time decides first, and accuracy only within two minutes. Example: a fix 30 s newer with
	 * accuracy 150 against 20 is less accurate but not by more than 200, so it wins only if it has
	 * the same provider; with accuracy 250 it loses.
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		} else {
			// Accuracy is a radius in meters, so larger is worse; the int cast truncates toward
			// zero, so a gap under 1 m counts as neither more nor less accurate.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Comparison that handles null: two null providers count as the same, and null never matches a
	 * non-null name.
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * LOCATE_TYPE_ALL gathers cells and wifi, LOCATE_TYPE_NETWORK gathers cells only, and any
	 * other value gathers wifi only. Returns null when there is no response, the status is not
	 * 200, the entity is missing or parsing throws. The network I/O blocks, so callers need a
	 * background thread.
	 */
	public static Location requestLocationUpdates(Context context, int type) {
    	
    	Location location = null;
    	JSONArray cellTowerInfoJsonArray = null;
    	JSONArray wifiTowerInfoJsonArray = null;
    	
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	if(LOCATE_TYPE_ALL == type){
    		cellTowerInfoJsonArray = getCellTowerInfoJsonArray(telephonyManager);
    		wifiTowerInfoJsonArray = getWifiTowerInfoJsonArray(wifiManager);
    	} else if(type == LOCATE_TYPE_NETWORK){
    		cellTowerInfoJsonArray = getCellTowerInfoJsonArray(telephonyManager);
    	}else{
    		// This is null when wifi is disabled, and wrapLocateRequestParam then leaves out the
    		// wifi_towers key.
    		wifiTowerInfoJsonArray = getWifiTowerInfoJsonArray(wifiManager);
    	}
    	
		/*
		 * request method and get latlon from google
		 */
    	String accessToken = new ControlPreferences(context,LOCATE_PREF_TABLE_NAME)
    		.getString(PREF_KEY_ACCESS_TOKEN);
    	// Only GSM and CDMA phone types produce a radio_type value in the request.
    	int phoneType = telephonyManager.getPhoneType();
    	JSONObject locateRequestParam = wrapLocateRequestParam(telephonyManager,
    			phoneType,accessToken, cellTowerInfoJsonArray, wifiTowerInfoJsonArray);
    	LoggerUtil.d("Location",TAG,"requestLocationUpdates","query request param:" + locateRequestParam.toString());
    	
    	// post returns null when execution throws, and that case is handled just below.
    	HttpResponse response = post(locateRequestParam);
    	if (response == null) {
    		LoggerUtil.d("Location",TAG,"requestLocationUpdates","response is null");
			return null;
		}
    	
    	int statusCode = response.getStatusLine().getStatusCode();
    	HttpEntity entity =  response.getEntity();
    	// The entity is buffered inside post, so it can still be read here after that client has
    	// shut down.
    	if(HttpStatus.SC_OK == statusCode && entity != null){
    		try {
				// A NumberFormatException from the accuracy parsing inside parseLocateResult also
				// ends in this catch.
				String resultStr = EntityUtils.toString(entity);
				LoggerUtil.d("Location",TAG,"requestLocationUpdates","response string:" + resultStr);
				location = parseLocateResult(context,resultStr);
				return location;
			} catch (Exception e) {
				LoggerUtil.e("Location",TAG,"requestLocationUpdates","requestLocationUpdates fail to:\n" + e.toString());
				return null;
			}
    	}
    	LoggerUtil.d("Location",TAG,"requestLocationUpdates","statusCode is non-ok or the message entity of this response is null");
		return null;
	}
    
    /**
     * Sends the JSON body as UTF-8 with connect and read timeouts of 59 seconds each. The client
     * is shut down in finally, so the returned response must already hold its body in memory.
     */
    private static HttpResponse post(JSONObject requestEntityStr){
    	HttpPost post = new HttpPost(GEOLOCATION_URL);
    	post.addHeader(CONTENT_TYPE, "application/json;charset=UTF-8");
        post.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 59 * 1000);
        post.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 59 * 1000); 
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
		try {
			StringEntity entity = new StringEntity(requestEntityStr.toString(), "UTF-8");
			post.setEntity(entity);
			response = httpClient.execute(post);
			if (response.getEntity() != null) {
				// Reads the whole body into memory before the shutdown in finally closes the
				// connection; without it, the caller's EntityUtils.toString would read from a
				// closed stream.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		} catch (Exception e) {
			LoggerUtil.e("Location",TAG,"post","post fail to:\n" + e.toString());
		} finally {  
			httpClient.getConnectionManager().shutdown();  
		} 
    	return response;
    }
    
    /**
     * Expects an object whose "location" member holds latitude, longitude and accuracy, with an
     * optional top-level access_token. A missing location or field raises JSONException, and the
     * method returns null. An empty string returns null before any parsing.
     */
    private static Location parseLocateResult(Context context,String resultString){
    	if(TextUtils.isEmpty(resultString)){
    		return null;
    	}
    	Location resultLoc = new Location(PROVIDER_GEOLOCATION);
    	
    	try {
			JSONObject jsonResult = new JSONObject(resultString);
			
			String accessTocken = "";
			if (jsonResult.has(LoctionResult.ACCESS_TOKEN)) {
				accessTocken = jsonResult.getString(LoctionResult.ACCESS_TOKEN);
			}
			// Only a non-empty token overwrites the stored one, so a reply without a token keeps
			// the previous token for the next request.
			if (!TextUtils.isEmpty(accessTocken)) {
				new ControlPreferences(context,LOCATE_PREF_TABLE_NAME).saveString(PREF_KEY_ACCESS_TOKEN, accessTocken);
			}
			
			JSONObject locationJson = jsonResult.getJSONObject(LoctionResult.LOCATION);
			
			resultLoc.setLatitude(locationJson.getDouble(LoctionResult.LATITUDE));
			resultLoc.setLongitude(locationJson.getDouble(LoctionResult.LONGITUDE));
			resultLoc.setAccuracy(Float.parseFloat(locationJson.getString(LoctionResult.ACCURACY)));
			// The reply carries no timestamp, so the time of receipt becomes the fix time that
			// isBetterLocation compares.
			resultLoc.setTime(System.currentTimeMillis()); // set current time
			
			return resultLoc;
		} catch (JSONException e) {
			LoggerUtil.e("Location",TAG,"parseLocateResult","parseLocateResult fail to:\n" + e.toString());
		}
    	return null;
    }
    
    /**
     * Passes null for carrier, address language and location, and false for request_address, so
     * those three keys are omitted and request_address is always sent as false.
     */
    private static JSONObject wrapLocateRequestParam(TelephonyManager telephonyManager,int phoneType,String accessToken,
			JSONArray cellTowers,JSONArray wifiTowers){
    	return wrapLocateRequestParam(telephonyManager, phoneType, accessToken, null, false, null, null, cellTowers, wifiTowers);
    }
    
    /**
     * Optional parts are added only when present: access_token when non-empty, carrier and
     * address_language when non-empty, location and the tower arrays when non-null. Returns null
     * if any put throws JSONException.
     */
    private static JSONObject wrapLocateRequestParam(TelephonyManager telephonyManager, int phoneType,
			String accessToken,String carrier,boolean request_address,String address_language,
			JSONObject location,JSONArray cellTowers,JSONArray wifiTowers){
    	JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put(LocateRequestParam.VERSION, VERSION);
			jsonParam.put(LocateRequestParam.HOST, HOST);
			if(!TextUtils.isEmpty(accessToken)){
				jsonParam.put(LocateRequestParam.ACCESS_TOKEN, accessToken);
			}
			String networkOperator = telephonyManager.getSimOperator();
			if(!TextUtils.isEmpty(networkOperator)){
				// The operator string is MCC plus MNC; for example "31026" gives mcc 310 from the
				// first three characters and mnc 26 from the rest. The SIM operator gives the home
				// codes here, while the cell entries use the current network operator.
				int mcc = Integer.parseInt(networkOperator.substring(0, 3));
				int mnc = Integer.parseInt(networkOperator.substring(3));
				jsonParam.put(LocateRequestParam.HOME_MOBILE_COUNTRY_CODE, mcc);
				jsonParam.put(LocateRequestParam.HOME_MOBILE_NETWORK_CODE, mnc);
			}
			
			if(TelephonyManager.PHONE_TYPE_GSM == phoneType){
				jsonParam.put(LocateRequestParam.RADIO_TYPE, "gsm");
			}else if(TelephonyManager.PHONE_TYPE_CDMA == phoneType){
				jsonParam.put(LocateRequestParam.RADIO_TYPE, "cdma");
			}
			
			if(!TextUtils.isEmpty(carrier)){
				jsonParam.put(LocateRequestParam.CARRIER, carrier);
			}
			jsonParam.put(LocateRequestParam.REQUEST_ADDRESS, request_address);
			if(!TextUtils.isEmpty(address_language)){
				jsonParam.put(LocateRequestParam.ADDRESS_LANGUAGE, address_language);
			}
			if(location != null){
				jsonParam.put(LocateRequestParam.LOCATION, location);
			}
			if(cellTowers != null){
				jsonParam.put(LocateRequestParam.CELL_TOWERS, cellTowers);
			}
			
			if(wifiTowers != null){
				jsonParam.put(LocateRequestParam.WIFI_TOWERS, wifiTowers);
			}
		} catch (JSONException e) {
			LoggerUtil.e("Location",TAG,"wrapLocateRequestParam","fail to:\n" + e.toString());
			return null;
		}
		return jsonParam;
    }
    
    /*
	 * Collects the serving cell and the neighboring cells as cell_towers entries.
	 */
	private static JSONArray getCellTowerInfoJsonArray(TelephonyManager telephonyManager) {
		LoggerUtil.d("Location",TAG,"getCellTowerInfoJsonArray","getCellTowerInfoJsonArray");
		JSONArray cellTowerJsonArray = new JSONArray();
		// Becomes true only when the operator string parses, and it decides whether every cell
		// entry built below gets country and network codes.
		boolean hasMCCAndMNC = false;
    	String networkOperator = telephonyManager.getNetworkOperator();
    	if(!TextUtils.isEmpty(networkOperator) && "null" != networkOperator){
    		LoggerUtil.d("Location",TAG,"getCellTowerInfoJsonArray","networkOperator: " + networkOperator);
    	    try{
    	    	// Writing the shared static fields lets addCurrentCellTowerInfo and
    	    	// addNeighboringCellInfo read the same codes without passing them.
    	    	mMobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
    	    	mMobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
				hasMCCAndMNC = true;
			}catch(Exception e){
				LoggerUtil.e("Location",TAG,"getCellTowerInfoJsonArray",
					"failed to get MCC&MNC : " + e.toString());
			}
    	}
    	
		// The serving cell is added first, so it is always at index 0 when present, followed by
		// the neighbors in the order the platform returns them.
		addCurrentCellTowerInfo(cellTowerJsonArray, telephonyManager, hasMCCAndMNC);
		addNeighboringCellInfo(cellTowerJsonArray,telephonyManager,hasMCCAndMNC);
		return cellTowerJsonArray;
	}

	/**
	 * Each neighbor becomes an entry with cid, lac and rssi, plus the shared codes when
	 * hasMCCAndMNC is set. A JSONException stops the loop but keeps the entries already added.
	 */
	private static void addNeighboringCellInfo(JSONArray cellTowerJsonArray,
			TelephonyManager telephonyManager, boolean hasMCCAndMNC) {
		LoggerUtil.d("Location",TAG,"addNeighboringCellInfo","cellTowerJsonArray="+cellTowerJsonArray
			+",telephonyManager="+telephonyManager+",hasMCCAndMNC="+hasMCCAndMNC);
		ArrayList<NeighboringCellInfo> neighboringCellList = 
			(ArrayList<NeighboringCellInfo>) telephonyManager.getNeighboringCellInfo();
		if (null != neighboringCellList) {
			try {
				int len = neighboringCellList.size();
				LoggerUtil.d("Location",TAG,"addNeighboringCellInfo","NeighboringCellInfo list length=" +len); 
				for (int i = 0; i < len; i++) 
				{
					NeighboringCellInfo neighboringCell = neighboringCellList.get(i);
					JSONObject cellInfoJson = new JSONObject();
					cellInfoJson.put(CellTowerInfo.CELL_ID, neighboringCell.getCid());
					cellInfoJson.put(CellTowerInfo.LOCATION_AREA_CODE, neighboringCell.getLac());
					cellInfoJson.put(CellTowerInfo.SIGNAL_STRENGTH, neighboringCell.getRssi());
					if (hasMCCAndMNC) 
					{
						cellInfoJson.put(CellTowerInfo.MOBILE_COUNTRY_CODE,mMobileCountryCode);
						cellInfoJson.put(CellTowerInfo.MOBILE_NETWORK_CODE,mMobileNetworkCode);
					}
					cellTowerJsonArray.put(cellInfoJson);
				}
			} catch (JSONException e) {
				LoggerUtil.e("Location",TAG,"addNeighboringCellInfo",
					"fail to addNeighboringCellInfo:\n" + e.toString());
			}
		}
	}

	/**
	 * Only GSM and CDMA phones add a serving-cell entry; any other phone type adds nothing, and
	 * the array then holds neighbors only.
	 */
	private static void addCurrentCellTowerInfo(JSONArray cellTowerJsonArray,
			TelephonyManager telephonyManager, boolean hasMCCAndMNC) {
		LoggerUtil.d("Location",TAG,"addCurrentCellTowerInfo","cellTowerJsonArray="+cellTowerJsonArray
			+",telephonyManager="+telephonyManager+",hasMCCAndMNC="+hasMCCAndMNC);
		int phoneType = telephonyManager.getPhoneType();
		if(TelephonyManager.PHONE_TYPE_GSM == phoneType){
			LoggerUtil.d("Location",TAG,"addCurrentCellTowerInfo","phoneType is GSM");
			addCellTowerInForGSM(cellTowerJsonArray, telephonyManager,hasMCCAndMNC);
		}
		if(TelephonyManager.PHONE_TYPE_CDMA == phoneType){
			LoggerUtil.d("Location",TAG,"addCurrentCellTowerInfo","phoneType is CDMA");
			addCellTowerInForCDMA(cellTowerJsonArray, telephonyManager,hasMCCAndMNC);
		}
	}

	/**
	 * Adds one entry from the GSM cell location, or nothing when it is null or a put fails.
	 */
	private static void addCellTowerInForGSM(JSONArray cellTowerJsonArray,
			TelephonyManager telephonyManager,boolean hasMCCAndMNC) {
		LoggerUtil.d("Location",TAG,"addCellTowerInForGSM","cellTowerJsonArray="+cellTowerJsonArray
			+",hasMCCAndMNC="+hasMCCAndMNC);
		
		GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
		
		if (gsmCellLocation == null) 
		{ 
			LoggerUtil.e("Location",TAG,"addCellTowerInForGSM","gsmCellLocation is null");
			return ;
		}
		JSONObject cellTowerJson = new JSONObject();
	    try 
        { 
	    	cellTowerJson.put(CellTowerInfo.CELL_ID, gsmCellLocation.getCid());
	    	cellTowerJson.put(CellTowerInfo.LOCATION_AREA_CODE, gsmCellLocation.getLac());
	    	if (hasMCCAndMNC) 
	    	{
	    		cellTowerJson.put(CellTowerInfo.MOBILE_COUNTRY_CODE,mMobileCountryCode);
	    		cellTowerJson.put(CellTowerInfo.MOBILE_NETWORK_CODE,mMobileNetworkCode);
	    	}
	    	cellTowerJsonArray.put(cellTowerJson);
         } 
         catch (JSONException e) 
         {
        	 LoggerUtil.e("Location",TAG,"addCellTowerInForGSM","fail to addCellTowerInForGSM:\n" + e.toString());
         }
	}
 
	/**
	 * Maps the base station id to cell_id and the network id to location_area_code.
	 */
	private static void addCellTowerInForCDMA(JSONArray cellTowerJsonArray,
			TelephonyManager telephonyManager,boolean hasMCCAndMNC) {
		LoggerUtil.d("Location",TAG,"addCellTowerInForCDMA","cellTowerJsonArray="+cellTowerJsonArray
			+",hasMCCAndMNC="+hasMCCAndMNC);
		
		CdmaCellLocation cdmaCellLocation =(CdmaCellLocation) telephonyManager.getCellLocation();
		
		if(cdmaCellLocation == null){ 
			LoggerUtil.d("Location",TAG,"addCellTowerInForCDMA","cdmaCellLocation is null");
			return ;
		}
		JSONObject cellTowerJson = new JSONObject();
        try 
        { 
        	cellTowerJson.put(CellTowerInfo.CELL_ID, cdmaCellLocation.getBaseStationId());
        	cellTowerJson.put(CellTowerInfo.LOCATION_AREA_CODE, cdmaCellLocation.getNetworkId());
        	if (hasMCCAndMNC) 
        	{
        		cellTowerJson.put(CellTowerInfo.MOBILE_COUNTRY_CODE,mMobileCountryCode);
            	// For CDMA, the system id replaces the parsed network code, while the country code
            	// still comes from the operator string.
            	cellTowerJson.put(CellTowerInfo.MOBILE_NETWORK_CODE,cdmaCellLocation.getSystemId());
        	}
        	cellTowerJsonArray.put(cellTowerJson);
        } 
        catch (JSONException e) 
        {
        	LoggerUtil.d("Location",TAG,"addCellTowerInForCDMA","fail to addCellTowerInForCDMA:\n" + e.toString());
        }
	}

	/*
	 * Collects the scanned wifi access points as wifi_towers entries;
	 * null when wifi is disabled.
	 */
	private static JSONArray getWifiTowerInfoJsonArray(WifiManager wifiManager) {
		LoggerUtil.d("Location",TAG,"getWifiTowerInfoJsonArray",null);
		// Disabled wifi yields null rather than an empty array, so the request leaves out
		// wifi_towers entirely.
		if(!wifiManager.isWifiEnabled()){
			return null;
		}
		JSONArray wifiTowerInfoJsonArray = null;
		List<ScanResult> wifiNodesList = null;
		try {
			wifiTowerInfoJsonArray = new JSONArray();
			wifiNodesList = wifiManager.getScanResults();
			// Null scan results leave an empty array, which is still sent as wifi_towers.
			if(wifiNodesList != null){
				JSONObject wifiTowerJson = null;
				ScanResult wifiInfo = null;
				int size = wifiNodesList.size();
				for(int i = 0 ; i < size ; i++){
					wifiTowerJson = new JSONObject();
					wifiInfo = wifiNodesList.get(i);
					// BSSID is sent as mac_address and the scan level, an RSSI in dBm, as
					// signal_strength.
					wifiTowerJson.put(WifiTowerInfo.MAC_ADDRESS, wifiInfo.BSSID);
					wifiTowerJson.put(WifiTowerInfo.SSID, wifiInfo.SSID);
					wifiTowerJson.put(WifiTowerInfo.SIGNAL_STRENGTH, wifiInfo.level);
					
					wifiTowerInfoJsonArray.put(wifiTowerJson);
				}
			}
		} catch (JSONException e) {
			LoggerUtil.d("Location",TAG,"getWifiTowerInfoJsonArray","fail to addWifiTowerInfo!\n" + e.toString());
			// One failed put discards every entry already collected and returns null.
			return null;
		} 
		
		return wifiTowerInfoJsonArray;
	}


	/**
	 * Geocodes a free-text address. On failure the builder stays empty, its JSON parse fails, and
	 * the method returns an empty JSONObject, never null.
	 */
	public static JSONObject getLocationInfo(String address) {
		LoggerUtil.d("Location",TAG,"getLocationInfo","address:" + address);
		HttpPost httppost;  
		StringBuilder stringBuilder = new StringBuilder();  
		HttpClient client = new DefaultHttpClient();   
		try {  
			// URLEncoder turns spaces into '+', which is swapped for %20 in the query; for example
			// "Main St" becomes "Main+St" and then "Main%20St".
			address = URLEncoder.encode(address, "UTF-8").replace("+", "%20");  
			httppost = new HttpPost("https://maps.google.com/maps/api/geocode/json?address=" +    
					address + "&sensor=false");  
			HttpResponse response = client.execute(httppost );  
			HttpEntity entity = response.getEntity();  
			InputStream stream = entity.getContent();  
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int b;  
			// Reads one char at a time from the UTF-8 reader until end of stream, building the
			// whole reply in memory.
			while ((b = reader.read()) != -1) {  
				stringBuilder.append((char) b);  
			}  
			reader.close();
		} catch (ClientProtocolException e) {
			LoggerUtil.e("Location",TAG,"getLocationInfo","getLocationInfo fail to:\n" + e.toString());
		}   
		catch (IOException e) {
			LoggerUtil.e("Location",TAG,"getLocationInfo","getLocationInfo fail to:\n" + e.toString());
		} finally {
			client.getConnectionManager().shutdown();
		}

		JSONObject jsonObject = new JSONObject();
		try {  
			jsonObject = new JSONObject(stringBuilder.toString());  
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return jsonObject;
	}
	
	/**
	 * Reads lat and lng from results[0].geometry.location. A missing "results" key or an empty
	 * array throws JSONException, and the method returns null.
	 */
	public static GeoPoint getGeoPoint(JSONObject jsonObject) {

		Double lon = new Double(0);
		Double lat = new Double(0);

		try {

			lon =((JSONArray)jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");

			lat =((JSONArray)jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");

			LoggerUtil.d("Location",TAG,"getGeoPoint","lat:" + lat + "lon:" + lon);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;			
		}

		// GeoPoint uses microdegrees, and the cast truncates toward zero; for example lat
		// 39.9123456 becomes 39912345.
		return new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
	}
	
	/**
	 * Key names of the top-level request object built by wrapLocateRequestParam; CARRIER,
	 * ADDRESS_LANGUAGE and LOCATION are written only when the full overload gets non-empty values
	 * for them.
	 */
	static class LocateRequestParam{
		static final String VERSION = "version";
		static final String HOST = "host";
		static final String HOME_MOBILE_COUNTRY_CODE = "home_mobile_country_code";
		static final String HOME_MOBILE_NETWORK_CODE = "home_mobile_network_code";
		static final String RADIO_TYPE = "radio_type";
		static final String CARRIER = "carrier";
		static final String REQUEST_ADDRESS = "request_address";
		static final String ADDRESS_LANGUAGE = "address_language";
		static final String LOCATION = "location";
		static final String CELL_TOWERS = "cell_towers";
		static final String WIFI_TOWERS = "wifi_towers";
		static final String ACCESS_TOKEN = "access_token";
	}
	
	/**
	 * Keys of a cell_towers entry.
	 */
	static class CellTowerInfo{
		static final String MOBILE_NETWORK_CODE = "mobile_network_code";
		static final String MOBILE_COUNTRY_CODE = "mobile_country_code";
		static final String LOCATION_AREA_CODE = "location_area_code";
		static final String TIMING_ADVANCE = "timing_advance";
		static final String SIGNAL_STRENGTH = "signal_strength";
		static final String CELL_ID = "cell_id";
		static final String AGE = "age";
	}
	
	/**
	 * 标识WiFi
	 * Keys of a wifi_towers entry.
	 */
	static class WifiTowerInfo{
		static final String SSID = "ssid";
		static final String SIGNAL_STRENGTH = "signal_strength";
		static final String MAC_ADDRESS = "mac_address";
		static final String SIGNAL_TO_NOISE = "signal_to_noise";
		static final String CHANNEL = "channel";
		static final String AGE = "age";
	}
	
	/**
	 * Key names read from the reply by parseLocateResult; ACCESS_TOKEN reuses
	 * PREF_KEY_ACCESS_TOKEN, so the reply key and the stored preference key are the same string.
	 */
	static class LoctionResult{
		static final String LOCATION = "location";
		static final String ADDRESS = "address";
		static final String LATITUDE = "latitude";
		static final String LONGITUDE = "longitude";
		static final String ALTITUDE = "altitude";
		static final String ACCURACY = "accuracy";
		static final String STREET_NUMBER = "street_number";
		static final String ACCESS_TOKEN = PREF_KEY_ACCESS_TOKEN;
	}
    
}
