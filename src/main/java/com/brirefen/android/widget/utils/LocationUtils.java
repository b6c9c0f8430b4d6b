package com.brirefen.android.widget.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.utils.UiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils {
	
	private static final String GOOGLE_MAP_API_URL = "http://maps.googleapis.com/maps/api/geocode/json";
	
	private static final double AUSTIN_MIN_LAT = 30.117;
	private static final double AUSTIN_MIN_LONG = -97.848;
	private static final double AUSTIN_MAX_LAT = 30.408;
	private static final double AUSTIN_MAX_LONG = -97.590;
	
	/**
	 * This method will convert coordinates to address
	 * @param latitude latitude of place
	 * @param longitude longitude of place
	 * @param accuracy accuracy of place. If >= 1500, the street is left out
	 * @return String with address
	 */
	public static String findAddress(double latitude, double longitude, double accuracy) {
		String road = "";
		String city = "";
		Geocoder coder = new Geocoder(EchoApp.getInstance());
		try {
			// Geocoder throws IOException without a network or backend. Both parts then stay empty
			// and "" is returned.
			List<Address> addresses = coder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				road = address.getThoroughfare();
				city = address.getLocality();
				// The web lookup runs only for missing parts. Values from Geocoder are kept.
				if (TextUtils.isEmpty(city) || TextUtils.isEmpty(road)) {
					address = findAddressFromJSON(latitude, longitude);
					if (TextUtils.isEmpty(city)) {
						city = address.getLocality();
					}
					if (TextUtils.isEmpty(road)) {
						road = address.getThoroughfare();
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At 1500 or more the street is dropped even if found, so only the city is shown.
		if (accuracy >= Settings.MAX_ACCURACY_TO_SHOW_ADDRESS) {
			road = null;
		}
		// Returns "near road", "in city" or "near road, city"; "" if neither is known.
		if (TextUtils.isEmpty(city) && TextUtils.isEmpty(road)) {
			return "";
		}
		if (TextUtils.isEmpty(city)) {
			return "near " + road;
		}
		if (TextUtils.isEmpty(road)) {
			return "in " + city;
		}
		return "near " + road + ", " + city;
	}
	
	public static String getDistanceText(Location locationNow, Location locationLast, int units) {
		String distance = "";
		if ((locationNow != null) && (locationLast != null)) {
			float meters = locationNow.distanceTo(locationLast);
			// 0 selects miles; any other value selects metric. Either location null gives "".
			if (units == 0) {
				distance = getMiles(new Double(meters));
			} else {
				distance = getMetric(new Double(meters));
			}
			distance = distance + " away";
		}
		return distance;
	}

	/**
	 * On any failure this returns an empty Address, whose locality and thoroughfare are null.
	 */
	private static Address findAddressFromJSON(double latitude, double longitude) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
		Address ret = new Address(null);
		try {
			URI uri = new URI(GOOGLE_MAP_API_URL + "?latlng=" + latitude + "," + longitude + "&sensor=true");
			HttpGet get = new HttpGet(uri);
			HttpResponse response = httpClient.execute(get);

			// Get the response
			InputStream data = response.getEntity().getContent();
			String responseString = convertStreamToString(data);
			// Create a JSON object that has the data from the response
			JSONObject jsonObject = new JSONObject(responseString);

			// Only the first result is read, and each component is matched by its first type only.
			JSONArray address = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
			for (int i = 0; i < address.length(); i++) {
				String type = address.getJSONObject(i).getJSONArray("types").getString(0);
				if (type.equals("route")) {
					ret.setThoroughfare(address.getJSONObject(i).get("short_name").toString());
				}
				if (type.equals("locality")) {
					ret.setLocality(address.getJSONObject(i).get("short_name").toString());
				}
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}

	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the BufferedReader.readLine() method. We iterate until the BufferedReader return null which means there's no more data to read. Each line will appended
		 * to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * This method will return distance in miles
	 * @param value value of distance in meters
	 * @return String with result
	 */
	private static String getMiles(Double value) {
		String result = "";
		// Meters to feet. 2000 m is 6561.7 ft, so 1.74 after adding 0.5, truncated to 1 mile.
		Double tmp = value * 3.28083990;
		if (tmp >= 5279.85564) {
			tmp = tmp / 5279.85564 + 0.5;
			result = UiUtils.addPlural(tmp.longValue(), " mile", "");
		} else if (tmp < 5279.85564 && tmp >= 100) {
			// 500 m is 1640.4 ft, 16.9 after rounding, so "1600 feet". 99.6 ft rounds to "100
			// feet".
			tmp = tmp / 100 + 0.5;
			result = String.valueOf(tmp.intValue()) + "00 feet";
		} else if (tmp < 100) {
			tmp += 0.5;
			result = String.valueOf(tmp.intValue()) + " feet";
		}
		return result;
	}

	/**
	 * This function converts the distance to metric units
	 * @param value distance in meters
	 * @return String with correct distance
	 */
	private static String getMetric(Double value) {
		String result = "";
		if (value >= 1000) {
			// if distance more than kilometer then round distance
			value = value / 1000 + 0.5;
			result = String.valueOf(value.intValue()) + "km";
		} else if (value < 1000 && value >= 100) {
			// if distance less than distance and more than 100 M then round distance to 100 M
			value = value / 100 + 0.5;
			result = String.valueOf(value.intValue()) + "00m";
		} else if (value < 100) {
			// if distance less than 100 M then round distance to M
			value += 0.5;
			result = String.valueOf(value.intValue()) + "m";
		}
		return result;
	}

	/**
	 * Check whether location is in Austin; currently any known location counts
	 * @param location you want to check
	 * @return True if location is not null, otherwise return false
	 */
	public static boolean isInAustin(Location location) {
		// Any non-null location counts, wherever it is.
		if (location == null) {
			return false;
		} else {
			return true;
		}
	}

}
