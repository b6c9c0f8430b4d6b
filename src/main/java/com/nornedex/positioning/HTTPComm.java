/*
 * Sends Wi-Fi scan data, GPS position and device details from an Android app to one of three
 * regional HTTPS endpoints, and turns the JSON replies into accuracy results, recommendation lists
 * and location lists. Each public request method stores the request type and list id, builds a
 * URL-encoded form body and hands it to httpSendData. httpSendData retries, may switch region, and
 * returns either the reply text or a JSON object with an "error" key. The base URL lives in
 * SERVER; the constructor picks it by distance from the given coordinates, and verify and
 * getRecommendation pick it again. Error state is shared through errorOccured and errorMessage,
 * which positioningRequestFinished puts into a broadcast intent, and every connection uses one TLS
 * socket factory cached in a static field.
 */
package com.nornedex.positioning;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.nornedex.positioning.data.Recommendation;
import com.nornedex.positioning.data.NornedexLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HTTPComm  {
	
	/**
	 * Base URLs. A path such as "checkin" or "recommend" is appended directly, so each ends with a
	 * slash; the location list URL is used with an empty extension.
	 */
	private final String USE_SERVER = "https://use.server.example/beta/";
	private final String USW_SERVER = "https://usw.server.example/beta/";
	private final String EU_SERVER = "https://eu.server.example/beta/";
	private final String LOCATION_LIST_SERVER = "https://api.server.example/trunk/list";
	private final String TRUNK_SERVER = "https://eu.server.example/trunk/";
	
	/**
	 * Request type codes. The value passed to a request method is kept in requestType and sent as
	 * the "type" extra of the finish broadcast.
	 */
	public static final int REQUEST_TYPE_VERIFICATION = 0;
	public static final int REQUEST_TYPE_RECOMMENDATION = 1;
	public static final int REQUEST_TYPE_DATA_COMMIT = 2;
	public static final int REQUEST_TYPE_SECONDARY_DATA_COMMIT = 3;
	
	static final boolean DEBUG_MODE = false;
	
	// Footprint Location data
	private static final String LOCATION_LIST_ID = "id";
	private static final String LOCATION_LIST_NAME = "name";
	private static final String LOCATION_LIST_DATA = "data";
	
	/**
	 * Base URL for checkin and recommend requests. It is set by the constructor, verify and
	 * getRecommendation, and read as is by sendData and sendSecondaryData.
	 */
	private String SERVER;
	/**
	 * Server last picked inside getRecommendation. It starts null while SERVER is already set, so
	 * the first recommendation call always picks a server.
	 */
	private String BestServer;
	
	/**
	 * Holds the list returned by the latest getLocationsList call of either form.
	 */
	private ArrayList<NornedexLocation> footprintLocation;
	
	private Context context;
	
	private String apiKey;
	private String deviceType;
	
	private String listId;
	private int requestType;
	
	/**
	 * Action of the broadcast sent by positioningRequestFinished.
	 */
	public static final String VERIFICATION_HTTP_INTENT = "com.nornedex.positioning.HTTP_COMPLETE";
	
	private String APP_PACKAGE_NAME;
	
	// Error handling
	private boolean errorOccured = false;
	/**
	 * Set by stringContainsError from a reply's "error" value. positioningRequestFinished reads it
	 * only while errorOccured is true.
	 */
	private String errorMessage;
	private boolean verified;
	
	/**
	 * Needs a Context that can supply the connectivity service and send broadcasts. lat and lon
	 * choose the first base URL.
	 */
	public HTTPComm(final Context context, final String apiKey, final String appPackage, double lat, double lon) {

		this.context = context;
		APP_PACKAGE_NAME = appPackage;
		this.errorMessage="";
		this.apiKey = apiKey;
		// JSON object text built by string joining and sent as the "device" form field by every
		// request.
		this.deviceType = "{\"manufacturer\":\"" + Build.MANUFACTURER + "\", \"model\":\""
				+ Build.MODEL + "\",\"os\":\""
				+ Build.VERSION.SDK + "\"}";
		
		// Builds the static socket factory shared by all instances, or reuses it if it already
		// exists.
		sslSocketFactory = getSocketFactory();
		
		SERVER = getBestServer(lat, lon); // this will be a first call
		
		// A process-wide system property, so it applies to every HTTP connection in the app, not
		// only to this class.
		System.setProperty("http.keepAlive", "false");
		
	}
	
	/**
	 * Sends one checkin and returns a Results holding either an error flag, code and message, or
	 * the accuracy and GPS distance from the reply. GPSPosition must be JSON array text with
	 * latitude then longitude, such as "[48.0, 2.0]"; if it does not parse, the US east server is
	 * used. The apiKey parameter is sent here, not the field.
	 */
	public Results verify(ArrayList<ArrayList<String[]>> bssidList,
			String location, String locationName, String uniqueIdentifier,
            String apiKey, String GPSPosition, String GPSAccuracy,
			boolean shouldVerify, boolean isReference, final int type, final String listId) {
		
		// select appropriate server
		try {
			JSONArray array = new JSONArray(GPSPosition);
			SERVER = getBestServer(array.getDouble(0), array.getDouble(1));
		} catch (JSONException e1) {
			SERVER = USE_SERVER;
			e1.printStackTrace();
		}
		
		
		
		this.listId = listId;
		
		this.requestType = type;

		String bssids = "";
		String bssid_data = "";
		// Returned unchanged when bssidList is empty, since no request is made in that case.
		Results results = new Results(true, 3, "Poor Wi-Fi coverage!");
		String data;

		// Checked before the empty-list case, so an offline device gets code 4 even when there are
		// no scans.
		if(!isOnline()){
			results = new Results(true, 4, "No internet connection available!");
			return results;
		}
		
		if (bssidList.size() > 0) {
			bssid_data = getBssidJSON(bssidList);
			// Sent inverted: shouldVerify true sends 0 and false sends 1, while isReference true
			// sends 1.
			int should = 0;
			if (shouldVerify) {
				should = 0;
			} else {
				should = 1;
			}
			int isref = 0;
			if (isReference) {
				isref = 1;
			} else {
				isref = 0;
			}

			try {
				data = URLEncoder.encode("bssids", "UTF-8") + "="
						+ URLEncoder.encode(bssid_data, "UTF-8");

				data += "&" + URLEncoder.encode("apikey", "UTF-8") + "="
						+ URLEncoder.encode(apiKey, "UTF-8");

				data += "&" + URLEncoder.encode("location", "UTF-8") + "="
						+ URLEncoder.encode(location, "UTF-8");

				data += "&" + URLEncoder.encode("locationName", "UTF-8")
						+ "="
						+ URLEncoder.encode(locationName, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps", "UTF-8")
						+ "=" + URLEncoder.encode(GPSPosition, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps_ac", "UTF-8")
						+ "=" + URLEncoder.encode(String.valueOf(GPSAccuracy), "UTF-8");

				data += "&" + URLEncoder.encode("ref", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(isref), "UTF-8");

				data += "&" + URLEncoder.encode("uid", "UTF-8") + "="
						+ URLEncoder.encode(uniqueIdentifier, "UTF-8");

				data += "&" + URLEncoder.encode("device", "UTF-8") + "="
						+ URLEncoder.encode(deviceType, "UTF-8");

				data += "&" + URLEncoder.encode("shouldVerify", "UTF-8")
						+ "="
						+ URLEncoder.encode(String.valueOf(should), "UTF-8");
				
				// The "type" form field carries listId, not the type argument.
				data += "&" + URLEncoder.encode("type", "UTF-8")
						+ "="
						+ URLEncoder.encode(String.valueOf(listId), "UTF-8");

				// The reply is either the server text or, after failed retries, a JSON object with
				// an "error" key, which the next check detects.
				bssids = httpSendData(data, SERVER, "checkin", 0);

				// Objects made by createErrorMessage have no "errorCode", so for local failures
				// the code here is -1.
				if (stringContainsError(bssids)) {
	                    results = new Results(true, getErrorCode(bssids), getErrorMessage(bssids));
				} else {
					double[] returnData = checkAccuracyJSON(bssids);
	                double locationAccuracy = returnData[0];
	                double gpsDistance = returnData[1];
					 results = new Results(locationAccuracy, gpsDistance);
				}

			} catch (Exception eex) {
				// Any exception while building or sending ends here. The finish broadcast goes out
				// before code 2 is returned.
				verified = false;
				positioningRequestFinished();
				results = new Results(true, 2, "Sending of data failed");
				return results;
			}

		}

		return results;
	}
	
	/**
	 * Returns an empty list when offline or when bssidList is null or empty, null when building or
	 * sending throws, and otherwise the parsed reply. listId must not be null, because it is
	 * turned into text before any check. Its items are joined into JSON array text, so {"a","b"}
	 * is sent as ["a","b"].
	 */
	public List<Recommendation> getRecommendation(ArrayList<ArrayList<String[]>> bssidList,
			String firmKey, String GPSPosition, String GPSAccuracy, String uid, final int type, String[] listId) {
		this.listId = listIdToString(listId);
		this.requestType = type;
		
		List<Recommendation> ret = null;

		String data;
		// Built before the null check. getBssidJSON returns an empty string for a null list
		// instead of throwing.
		String bssid_data = getBssidJSON(bssidList);
		if(!isOnline())
			return new ArrayList<Recommendation>();
		if (bssidList != null && bssidList.size() >= 1) {

			// Both fields are made equal here, so the server is picked again only after the
			// constructor or verify has changed SERVER.
			if (SERVER != BestServer) {
				// select appropriate server
				try {
					JSONArray array = new JSONArray(GPSPosition);
					BestServer = getBestServer(array.getDouble(0), array.getDouble(1));
				} catch (Exception e1) {
					BestServer = USE_SERVER;
					e1.printStackTrace();
				}
				SERVER = BestServer;
			}

			String result = "";
			try {
				data = URLEncoder.encode("bssid", "UTF-8") + "="
						+ URLEncoder.encode(bssid_data, "UTF-8");

				data += "&" + URLEncoder.encode("apikey", "UTF-8") + "="
						+ URLEncoder.encode(firmKey, "UTF-8");

				data += "&" + URLEncoder.encode("gps", "UTF-8")
						+ "=" + URLEncoder.encode(GPSPosition, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps_ac", "UTF-8")
						+ "=" + URLEncoder.encode(String.valueOf(GPSAccuracy), "UTF-8");
				
				data += "&" + URLEncoder.encode("device", "UTF-8")
						+ "="
						+ URLEncoder.encode(deviceType, "UTF-8");
				
				data += "&" + URLEncoder.encode("type", "UTF-8")
						+ "="
						+ URLEncoder.encode(String.valueOf(this.listId), "UTF-8");

				result = httpSendData(data, SERVER, "recommend", 0);
				
				// Server error replies and unparsable replies both give an empty list, not null.
				ret = analyzeRecommendations(result);
			} catch (Exception eex) {
				// return null recommendations
				return ret;
			}

		} else {
			return new ArrayList<Recommendation>();
		}

		return ret;
	}// getRecommendation
	
	/**
	 * Sends a checkin with ref and shouldVerify both set to "false" and discards the reply. It
	 * does no connectivity or list-size check of its own and swallows any exception, so the caller
	 * gets no result and no broadcast.
	 */
	public void sendData(ArrayList<ArrayList<String[]>> bssidList,
			String firmKey, String location, String locationName, String GPSPosition,
            String GPSAccuracy, String uid, final int type, final String listId) {
		this.listId = listId;
		this.requestType = type;
		
		String data;
		String bssid_data = getBssidJSON(bssidList);

			try {
				data = URLEncoder.encode("bssids", "UTF-8") + "="
						+ URLEncoder.encode(bssid_data, "UTF-8");
				
				data += "&" + URLEncoder.encode("location", "UTF-8") + "="
						+ URLEncoder.encode(location, "UTF-8");
				
				data += "&" + URLEncoder.encode("locationName", "UTF-8")
						+ "="
						+ URLEncoder.encode(locationName, "UTF-8");

				data += "&" + URLEncoder.encode("apikey", "UTF-8") + "="
						+ URLEncoder.encode(firmKey, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps", "UTF-8")
						+ "=" + URLEncoder.encode(GPSPosition, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps_ac", "UTF-8")
						+ "=" + URLEncoder.encode(String.valueOf(GPSAccuracy), "UTF-8");
				
				data += "&" + URLEncoder.encode("device", "UTF-8")
						+ "="
						+ URLEncoder.encode(deviceType, "UTF-8");

				data += "&" + URLEncoder.encode("ref", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(false), "UTF-8");

				data += "&" + URLEncoder.encode("uid", "UTF-8") + "="
						+ URLEncoder.encode(uid, "UTF-8");
				
				data += "&" + URLEncoder.encode("shouldVerify", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(false), "UTF-8");
				
				data += "&" + URLEncoder.encode("type", "UTF-8")
						+ "="
						+ URLEncoder.encode(String.valueOf(this.listId), "UTF-8");
						
				
				
				// Uses whatever SERVER holds; this method does no server selection.
				httpSendData(data, SERVER, "checkin", 0);
				
			} catch (Exception e) {
			}

	}
	
	/**
	 * Same checkin as sendData with an extra "listId" field. The same listId is also sent again as
	 * "type".
	 */
	public void sendSecondaryData(ArrayList<ArrayList<String[]>> bssidList,
			String firmKey, String location, String locationName, String GPSPosition,
            String GPSAccuracy, String uid, final int type, final String listId) {
		this.listId = listId;
		this.requestType = type;
		
		String data;
		String bssid_data = getBssidJSON(bssidList);

			try {
				data = URLEncoder.encode("bssids", "UTF-8") + "="
						+ URLEncoder.encode(bssid_data, "UTF-8");

				data += "&" + URLEncoder.encode("apikey", "UTF-8") + "="
						+ URLEncoder.encode(firmKey, "UTF-8");

				data += "&" + URLEncoder.encode("location", "UTF-8") + "="
						+ URLEncoder.encode(location, "UTF-8");
				
				data += "&" + URLEncoder.encode("locationName", "UTF-8")
						+ "="
						+ URLEncoder.encode(locationName, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps", "UTF-8")
						+ "=" + URLEncoder.encode(GPSPosition, "UTF-8");
				
				data += "&" + URLEncoder.encode("gps_ac", "UTF-8")
						+ "=" + URLEncoder.encode(String.valueOf(GPSAccuracy), "UTF-8");

				data += "&" + URLEncoder.encode("ref", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(false), "UTF-8");
				
				data += "&" + URLEncoder.encode("uid", "UTF-8") + "="
						+ URLEncoder.encode(uid, "UTF-8");
				
				data += "&" + URLEncoder.encode("device", "UTF-8")
						+ "=" + URLEncoder.encode(deviceType, "UTF-8");
				
				data += "&" + URLEncoder.encode("shouldVerify", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(false), "UTF-8");
				
				data += "&" + URLEncoder.encode("listId", "UTF-8")
						+ "=" + URLEncoder.encode(listId, "UTF-8");
				
				data += "&" + URLEncoder.encode("type", "UTF-8")
						+ "="
						+ URLEncoder.encode(String.valueOf(this.listId), "UTF-8");

				
				
				httpSendData(data, SERVER, "checkin", 0);
				
			} catch (Exception e) {
			}
	}
	
	/**
	 * Adds each element as a JSON array item, in order; an empty array gives "[]".
	 */
	private String listIdToString(String[] array) {
		JSONArray mJSONArray = new JSONArray();
		for(int i=0;i<array.length; i++) {
			mJSONArray.put(array[i]);
		}
		return mJSONArray.toString();
	}
	
	/**
	 * Reads only the first inner array of the reply, whose rows are [id, name, score, type]. A row
	 * with a null or missing fourth item takes the type of the row before it, or "FSQ" for the
	 * first row. A row whose id was already taken is dropped, so the first one wins. For example,
	 * rows ["a","x",1.0,"B"], ["c","y",2.0,null] and ["a","z",3.0,"D"] give a/B and c/B. Any JSON
	 * error discards every row parsed so far.
	 */
	private List<Recommendation> analyzeRecommendations(String result) {
		ArrayList<Recommendation> ret = new ArrayList<Recommendation>();
		ArrayList<String> array = new ArrayList<String>();
		
		String type = "FSQ";

		if (!stringContainsError(result)) {
			try {
				JSONArray endArray = new JSONArray(result);
				JSONArray newArray = endArray.getJSONArray(0);
				for (int i = 0; i < newArray.length(); i++) {
					JSONArray arr = newArray.getJSONArray(i);
					if (! arr.isNull(3)) { type = arr.getString(3); }
					Recommendation re = new Recommendation(
							String.valueOf(arr.get(0)),
							String.valueOf(arr.get(1)), arr.getDouble(2),
							type);
					// Ids are compared by their text form, so 5 and "5" count as the same id.
					if(!array.contains(String.valueOf(arr.get(0)))){
						ret.add(re);
						array.add(String.valueOf(arr.get(0)));
					}
				}
			} catch (JSONException e) {
				return new ArrayList<Recommendation>();
			}

			return ret;
		}

		return new ArrayList<Recommendation>();
	}// analyzeRecommendations
	
	/**
	 * Posts data to serviceURL plus extension and returns the reply lines joined with the line
	 * breaks removed. iteration counts the attempts made so far, and callers pass 0. The method
	 * does not throw: once all attempts fail it returns a JSON error object.
	 */
	private String httpSendData(final String data,
			final String serviceURL, final String extension, final int iteration) {
		String result = "";
		
		final int max_attempts = 5;
		
		// Cleared on every attempt, so an error flag from an earlier reply does not carry over
		// into the next request.
		errorOccured = false;

		if (isOnline()) {
			try {
				URL url = new URL(serviceURL + extension);
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setSSLSocketFactory(sslSocketFactory);
				conn.setRequestProperty("http.keepAlive", "false");
				conn.setDoOutput(true);
				// The same timeout applies to connecting and to each read.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
			
				// Send data
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				try {

					// Get the response
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = rd.readLine()) != null) {
						result += line;
					}
				} finally {
					// The disconnect runs even when reading throws, and that exception still
					// reaches the retry logic below.
					conn.disconnect();
				}
				wr.close();
				
			} catch (Exception e) {
				// Retry; once max_attempts is reached, switch between the US east and EU servers
				if (iteration + 1 < max_attempts) {
					// Each failure recurses with iteration + 1. Attempts 0 to 4 use serviceURL.
					// The call made after attempt 4 fails passes 5, which swaps US east and EU,
					// and attempts 5 to 9 keep that target. A failure at attempt 9 gives "Failed
					// to send data!". The US west and location list URLs are tried ten times
					// unchanged.
					result = httpSendData(data, serviceURL, extension,
							iteration + 1);					
				}
				else if (iteration + 1 < 10) {
				    if(iteration+1 == max_attempts) {
				        if(serviceURL.equalsIgnoreCase(USE_SERVER)) {
				            result = httpSendData(data, EU_SERVER, extension, iteration+1);
				        } else if (serviceURL.equalsIgnoreCase(EU_SERVER)) {
				        	result = httpSendData(data, USE_SERVER, extension, iteration+1);
				        } else {
				            result = httpSendData(data, serviceURL, extension, iteration+1);
				        }
				    }
				    else
				        result = httpSendData(data, serviceURL, extension, iteration+1);
				}
				else {
					result = createErrorMessage("Failed to send data!");
                }
                
			}
		} else { //error
			// Offline attempts wait half a second and retry only while iteration is below 5. Going
			// offline after the server switch therefore ends the chain at once with the
			// no-connection error, and an interrupted sleep ends it the same way.
			if (iteration < max_attempts) {
		try {
		Thread.sleep(500);
		result = httpSendData(data, serviceURL, extension, iteration + 1);
		} catch (InterruptedException e) {
		  result = createErrorMessage("No internet connection available");
		}
		}
		else {
			result = createErrorMessage("No internet connection available");
		}
		}
		
		return result;
	}// httpSendData
	
	/**
	 * Wraps the message as {"error": message}, the shape stringContainsError looks for, so local
	 * failures and server errors are handled alike.
	 */
	private String createErrorMessage(String type) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("error", type);
		} catch (JSONException e ) { }
		
		return obj.toString();
	}

	/**
	 * Builds JSON text by hand: one array per scan, each entry written as [first, second, third].
	 * The second element is left unquoted, so it must already be valid JSON, such as a number. One
	 * scan with entries {"aa","-60","x"} and {"bb","-70","y"} gives
	 * [[["aa",-60,"x"],["bb",-70,"y"]]], and an empty list gives "[]".
	 */
	private String getBssidJSON(ArrayList<ArrayList<String[]>> bssidList)
			 {
		String ret = "";

		// Any exception, such as a null list or an entry with fewer than three items, is swallowed
		// and the text built so far is returned. A null list therefore gives an empty string.
		try {
			for (int i = 0; i < bssidList.size(); i++) {
				ret += "[";
				for (int j = 0; j < bssidList.get(i).size(); j++) {
					if (j < bssidList.get(i).size() - 1) {
						ret += "[\"" + bssidList.get(i).get(j)[0] + "\","
								+ bssidList.get(i).get(j)[1] + ",\""
								+ bssidList.get(i).get(j)[2] + "\"],";
					} else {
						ret += "[\"" + bssidList.get(i).get(j)[0] + "\","
								+ bssidList.get(i).get(j)[1] + ",\""
								+ bssidList.get(i).get(j)[2] + "\"]";
					}

				}
				if (i < bssidList.size() - 1) {
					ret += "],";
				} else {
					ret += "]";
				}
			}
			ret = "[" + ret + "]";
			try {
			    // The parse result is not used; the text is returned whether or not it parses.
			    JSONArray test = new JSONArray(ret);
			} catch (JSONException e){
			    
			}
			

		} catch(Exception e){
		    
		}
		return ret;
	}//getBssidJSON
	
	/**
	 * Expects a reply that is a JSON object whose values are all objects with "name", "id" and an
	 * optional "data" object. On a JSON error the items parsed so far are returned. A reply of
	 * {"error":"..."} fails at its first value and gives an empty list. The result also replaces
	 * footprintLocation.
	 */
	public ArrayList<NornedexLocation> getLocationsList(String locationList){
		ArrayList<NornedexLocation> locationData = new ArrayList<NornedexLocation>();
		
		try {
			String data = URLEncoder.encode("listId", "UTF-8") + "=" + URLEncoder.encode(locationList, "UTF-8");
			data += "&" + URLEncoder.encode("apikey", "UTF-8") + "=" + URLEncoder.encode(this.apiKey, "UTF-8");
			data += "&" + URLEncoder.encode("device", "UTF-8")
					+ "="
					+ URLEncoder.encode(this.deviceType, "UTF-8");
			
			// The full URL goes in with an empty extension, so httpSendData adds nothing to the
			// path. On total failure it returns a JSON error object.
			String results = httpSendData(data, LOCATION_LIST_SERVER, "", 0);
			
			if(results != null && results != ""){
				// parse results
				try {
					JSONObject mainobject = new JSONObject(results);
			        JSONArray names = mainobject.names();
			        JSONObject data_object = null;
			        for(int i=0; names != null && i<names.length();i++){
			        	JSONObject object = mainobject.getJSONObject(names.getString(i));
			        	String name = object.getString(LOCATION_LIST_NAME);
			        	String id = object.getString(LOCATION_LIST_ID);
			        	if(object.has(LOCATION_LIST_DATA)){
			        		data_object = object.getJSONObject(LOCATION_LIST_DATA);
			        	} else {
			        		data_object = null;
			        	}
			        	locationData.add(new NornedexLocation(name, id, data_object));
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		footprintLocation = locationData;
		return locationData ;
	}
	
/**
 * Same request and parsing as the one-argument form, with an added "search" field.
 */
public ArrayList<NornedexLocation> getLocationsList(String locationList, String search){
		
		ArrayList<NornedexLocation> locationData = new ArrayList<NornedexLocation>();
		
		try {
			String data = URLEncoder.encode("listId", "UTF-8") + "=" + URLEncoder.encode(locationList, "UTF-8");
			data += "&" + URLEncoder.encode("search", "UTF-8") + "=" + URLEncoder.encode(search, "UTF-8");
			data += "&" + URLEncoder.encode("apikey", "UTF-8") + "=" + URLEncoder.encode(this.apiKey, "UTF-8");
			data += "&" + URLEncoder.encode("device", "UTF-8")
					+ "="
					+ URLEncoder.encode(this.deviceType, "UTF-8");
			
			String results = httpSendData(data, LOCATION_LIST_SERVER, "", 0);
			
			if(results != null && results != ""){
				// parse results
				try {
					JSONObject mainobject = new JSONObject(results);
			        JSONArray names = mainobject.names();
			        JSONObject data_object = null;
			        for(int i=0; names != null && i<names.length();i++){

			        	JSONObject object = mainobject.getJSONObject(names.getString(i));
			        	String name = object.getString(LOCATION_LIST_NAME);
			        	String id = object.getString(LOCATION_LIST_ID);
			        	if(object.has(LOCATION_LIST_DATA)){
			        		data_object = object.getJSONObject(LOCATION_LIST_DATA);
			        	} else {
			        		data_object = null;
			        	}
			        	locationData.add(new NornedexLocation(name, id, data_object));
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		footprintLocation = locationData;
		
		return locationData ;
	}

	/**
	 * Returns {score, gpsDistance}, with 0 for a missing key. A reply that is not a JSON object
	 * gives {-1, -1} after the finish broadcast. Both values are read with getInt, so a reply of
	 * {"score": 87.6} gives 87.0.
	 */
	private double[] checkAccuracyJSON(String accuracyJSON) {
		double score = 0;
		double gpsDistance = 0;

		try {
			JSONObject jsonObject = new JSONObject(accuracyJSON);
			if (jsonObject.has("score"))
				score = Double.valueOf((jsonObject.getInt("score")));
			
			if (jsonObject.has("gpsDistance"))
				gpsDistance = Double.valueOf((jsonObject.getInt("gpsDistance")));

			return new double[] {score, gpsDistance};

		} catch (JSONException e) {
			positioningRequestFinished();
		}

		return new double[] {-1, -1};
	}//checkAccuracyJSON
	
	/**
	 * Tells the app a request has ended. The "apiKey" extra holds the package name given to the
	 * constructor, and "error" is added only while errorOccured is true.
	 */
	public void positioningRequestFinished() {
		Intent intent = new Intent();

		intent.putExtra("type", requestType);
		intent.putExtra("apiKey",APP_PACKAGE_NAME);

		if(errorOccured){
			intent.putExtra("error", errorMessage);
		}

		intent.setAction(VERIFICATION_HTTP_INTENT);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Besides answering, it records the reply's error in errorMessage and errorOccured. Text that
	 * is not a JSON object, such as a JSON array reply, returns false and leaves both fields
	 * unchanged.
	 */
	private boolean stringContainsError(final String output) {
		try {
			JSONObject jsonObject = new JSONObject(output);
			if(jsonObject.has("error")) {
				errorMessage = getErrorMessage(output);
				errorOccured = true;
				return true;
			} // if
			errorMessage = "";
			errorOccured = false;
			return false;

		} catch (JSONException e) {
			return false;
		}
	}//stringContainsError
	
	/**
	 * A parse failure also sends the finish broadcast before an empty string is returned.
	 */
	private String getErrorMessage(String output) {
		try {
			JSONObject jsonObject = new JSONObject(output);
			if(jsonObject.has("error"))
				return jsonObject.getString("error");
			return "";
		} catch (JSONException e) { 
			positioningRequestFinished();
			return "";
		}
	}
	
	/**
	 * Gives -1 when the reply has no "errorCode", which is the case for every object made by
	 * createErrorMessage.
	 */
	private int getErrorCode(String output) {
		try {
			JSONObject jsonObject = new JSONObject(output);
			if(jsonObject.has("errorCode"))
				return jsonObject.getInt("errorCode");
			return -1;
		} catch (JSONException e) { 
			positioningRequestFinished();
			return -1;
		}
	}
	
	/**
	 * True while connecting as well as when connected. verify and httpSendData use it to skip
	 * network work.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}// isOnline
	
	/**
	 * Picks the base URL whose reference point is nearest. Each distance is a flat approximation:
	 * the latitude gap squared plus the longitude gap squared scaled by the cosines of both
	 * latitudes. IEEEremainder wraps the longitude gap into -180 to 180, so 12.74 minus -170
	 * becomes -177.26 rather than 182.74.
	 */
	private String getBestServer(double latitude, double longitude) {
		// EU: 50.064192, 12.744141
		// USE: 41.607228, -87.231445
		// USW: 37.649034, -122.124023
		double averageRadiusEarth = 12434.423510800001; //6217.21175540 * 2 (miles)
		double euLatitude = 50.064192;
		double euLongitude = 12.744141;
		double useLatitude = 41.607228;
		double useLongitude = -87.231445;
		double uswLatitude = 37.649034;
		double uswLongitude = -122.124023;
		
		// 57.29578 converts degrees to radians for Math.cos. All three distances share the same
		// scale factors, so only their order affects the choice.
		double distanceToEU = averageRadiusEarth * Math.sqrt((euLatitude-latitude)*(euLatitude-latitude) + Math.cos(euLatitude/57.29578)*Math.cos(latitude/57.29578)*Math.pow(Math.IEEEremainder(euLongitude-longitude, 360), 2));
	    distanceToEU = (distanceToEU/180)*1609.344; //meters
	    
	    // For a point at 48, 2 the EU term is sqrt(2.06² + 0.43 × 10.74²) ≈ 7.3, against about
	    // 63.5 for US east and 91 for US west, so EU is chosen.
	    double distanceToUSE = averageRadiusEarth * Math.sqrt((useLatitude-latitude)*(useLatitude-latitude) + Math.cos(useLatitude/57.29578)*Math.cos(latitude/57.29578)*Math.pow(Math.IEEEremainder(useLongitude-longitude, 360), 2));
	    distanceToUSE = (distanceToUSE/180)*1609.344;
	    
	    double distanceToUSW = averageRadiusEarth * Math.sqrt((uswLatitude-latitude)*(uswLatitude-latitude) + Math.cos(uswLatitude/57.29578)*Math.cos(latitude/57.29578)*Math.pow(Math.IEEEremainder(uswLongitude-longitude, 360), 2));
	    distanceToUSW = (distanceToUSW/180)*1609.344;
	    
	    // EU wins ties. A US server is chosen when either US point is strictly closer than EU.
	    // Between the two US points, a tie goes to east.
	    if (distanceToUSW < distanceToEU || distanceToUSE < distanceToEU) {
	    	if (distanceToUSW < distanceToUSE) {
	    		return USW_SERVER;
	    	} else {
	    		return USE_SERVER;
	    	}
	    } else {
	    	return EU_SERVER;
	    }
	}//getBestServer
	
	/**
	 * Shared by every instance and built once. If building fails it stays null, and the next
	 * getSocketFactory call tries again.
	 */
	private static SSLSocketFactory sslSocketFactory;
	
	public final SSLSocketFactory getSocketFactory() {

		
        if (sslSocketFactory == null) {
            try {

                // Creating this trust manager can throw NoSuchAlgorithmException or
                // KeyStoreException. Those are caught below together with the errors from
                // SSLContext, and on any of them the factory stays null.
                TrustManager[] tm = { new HTTPComm.NaiveTrustManager() };

                SSLContext context = SSLContext.getInstance("TLS");
                // No client key managers are given, so no client certificate is offered.
                context.init(new KeyManager[0], tm, new SecureRandom());

                sslSocketFactory = context.getSocketFactory();

            } catch (KeyManagementException e) {
                Log.e("No SSL algorithm support: " + e.getMessage(), "" + e);
            } catch (NoSuchAlgorithmException e) {
                Log.e("Exception when setting up the Native key management.",
                        "" + e);
            } catch (KeyStoreException e) {
                Log.e("Exception when loading the default trust store.",
                        "" + e);
            }
        }

        return sslSocketFactory;
    }

    // Delegates certificate checks to the platform's default trust store
    public class NaiveTrustManager implements X509TrustManager {

        /**
         * The first manager the default factory returns, cast to X509TrustManager. Every check
         * below is passed to it unchanged.
         */
        private final X509TrustManager defaultTrustManager;

        public NaiveTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }

        public void checkClientTrusted(X509Certificate[] cert, String s) 
                throws CertificateException {
            defaultTrustManager.checkClientTrusted(cert, s);
        }

        public void checkServerTrusted(X509Certificate[] cert, String s) 
                throws CertificateException {
            defaultTrustManager.checkServerTrusted(cert, s);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
