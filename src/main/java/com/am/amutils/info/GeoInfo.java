/*
 * Reads a device location from Android's LocationManager and turns it into plain values.
 * updateLocationData starts a worker thread that fetches the last known fix for one provider and
 * hands it to a Callback. The numeric getters read single fields from a Location. The address
 * getters reverse-geocode the Location through one shared private lookup, so they block and belong
 * off the UI thread. On a null argument these getters log a warning and return 0 or an empty
 * string instead of throwing.
 */
package com.am.amutils.info;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.am.amutils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoInfo {

	/**
	 * Both methods run on the worker thread started by updateLocationData, not on the caller's
	 * thread. An exception thrown from onLocationDataUpdated is caught by the same handler and
	 * passed on to onErrorOccurred.
	 */
	public interface Callback {
		void onLocationDataUpdated(Location location);
		void onErrorOccurred	(Exception e);
	}

	/** Reads the last known location on a background thread and reports it to the callback */
	@SuppressWarnings("ConstantConditions")
	public static void updateLocationData(final Context context, final Callback callback, final String provider) throws Exception {

		// These checks run on the caller's thread before any thread starts, so bad arguments
		// arrive as a thrown Exception and never through the callback.
		if (context == null) {
			Exception exception = new Exception("Context must not be null");
			Log.e(Utils.TAG, "", exception);
			throw exception;
		}

		if (callback == null) {
			Exception exception = new Exception("Callback must not be null");
			Log.e(Utils.TAG, "", exception);
			throw exception;
		}

		if (provider == null) {
			Exception exception = new Exception("Set the provider");
			Log.e(Utils.TAG, "", exception);
			throw exception;
		}

		// Declared final so the anonymous Runnable below can capture it.
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Thread locationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the network and GPS providers are checked for being enabled; any other
					// provider name goes straight to getLastKnownLocation.
					if (provider.equals(LocationManager.NETWORK_PROVIDER)){
						if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
							throw new Exception("NETWORK_PROVIDER is disabled");
					}
					else if (provider.equals(LocationManager.GPS_PROVIDER)){
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
							throw new Exception("GPS_PROVIDER is disabled");
					}
					// This returns a cached fix rather than requesting a new one; a null result is
					// turned into an error below.
					Location location = locationManager.getLastKnownLocation(provider);
					Log.d(Utils.TAG, "Location = " + location);
					if (location != null)
						callback.onLocationDataUpdated(location);
					else throw new Exception("Location successfully received, but it is null");
				} catch (Exception e) {
					// Every failure ends here, including a SecurityException that
					// getLastKnownLocation throws when location permission is missing.
					Log.e(Utils.TAG, "", e);
					callback.onErrorOccurred(e);
				}
			}
		}, "GetLastLocationThread");

		// The method returns as soon as the thread starts; the result arrives later through the
		// callback.
		locationThread.start();
	}

	/** Same as above, using the network provider */
	public static void updateLocationData(final Context context, final Callback callback) throws Exception {
		updateLocationData(context, callback, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * A null Location yields 0, the same value as a real latitude on the equator, so the return
	 * value alone does not show that input was missing.
	 */
	public static double getLatitude(Location location) {
		double latitude = 0;

		if (location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			latitude = location.getLatitude();
			Log.d(Utils.TAG, "Latitude = " + latitude);
		}

		return latitude;
	}

	/**
	 * Follows the same null-to-0 rule as getLatitude; the other numeric getters below do too.
	 */
	public static float getBearing(Location location) {
		float bearing = 0;

		if (location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			bearing = location.getBearing();
			Log.d(Utils.TAG, "Bearing = " + bearing);
		}

		return bearing;
	}

	public static double getAltitude(Location location) {
		double altitude = 0;

		if (location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			altitude = location.getAltitude();
			Log.d(Utils.TAG, "Altitude = " + altitude);
		}

		return altitude;
	}

	public static double getLongitude(Location location) {
		double longitude = 0;

		if (location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			longitude = location.getLongitude();
			Log.d(Utils.TAG, "Longitude = " + longitude);
		}

		return longitude;
	}

	public static float getAccuracy(Location location) {
		float accuracy = 0;

		if (location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			accuracy = location.getAccuracy();
			Log.d(Utils.TAG, "Accuracy = " + accuracy);
		}

		return accuracy;
	}

	/**
	 * Callers must pass a non-null location; each public getter checks this first. Locale.US sets
	 * the language of the geocoder's results, and only one result is requested.
	 */
	private static Address getAddress(Context context, Location location) throws IOException {
		Geocoder geocoder = new Geocoder(context, Locale.US);
		List <Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		// A null or empty result becomes an IOException, so callers never receive a null Address.
		if (addresses == null || addresses.isEmpty()) throw new IOException("No address found for the location");
		return addresses.get(0);
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getAdminArea(Context context, Location location) throws IOException {
		// Starts as "" so null input returns an empty string; an IOException from geocoding still
		// propagates to the caller.
		String area = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			area = address.getAdminArea();
			Log.d(Utils.TAG, "Admin area = " + area);
			// A missing field in the Address is normalised to "", so none of these getters returns
			// null.
			if (area == null) area = "";
		}

		return area;
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getCountryCode(Context context, Location location) throws IOException {
		String code = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			code = address.getCountryCode();
			Log.d(Utils.TAG, "Country code = " + code);
			// Same null-to-empty rule as getAdminArea.
			if (code == null) code = "";
		}

		return code;
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getCountryName(Context context, Location location) throws IOException {
		String name = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			name = address.getCountryName();
			Log.d(Utils.TAG, "Country name = " + name);
			if (name == null) name = "";
		}

		return name;
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getFullAddress(Context context, Location location) throws IOException {
		String fullAddress = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			// Each line is followed by a space, so lines "A" and "B" give "A B " with a trailing
			// space. An address with no lines has a maximum index of -1, so the loop is skipped
			// and the result is "".
			StringBuilder stringBuilder = new StringBuilder();
			// getMaxAddressLineIndex() is the index of the last line, so it is included
			for (int index = 0; index <= address.getMaxAddressLineIndex(); index++)
				stringBuilder.append(address.getAddressLine(index)).append(" ");
			Log.d(Utils.TAG, "Full address = " + stringBuilder.toString());
			fullAddress = stringBuilder.toString();
		}

		return fullAddress;
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getLocality(Context context, Location location) throws IOException {
		String locality = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			locality = address.getLocality();
			Log.d(Utils.TAG, "Locality = " + locality);
			// Same null-to-empty rule as getAdminArea.
			if (locality == null) locality = "";
		}

		return locality;
	}

	/** Use this method only in non UI thread */
	@SuppressWarnings("ConstantConditions")
	public static String getPostalCode(Context context, Location location) throws IOException {
		String postalCode = "";

		if (context == null || location == null) Log.w(Utils.TAG, "", new Exception("incorrect params"));
		else {
			Address address = getAddress(context, location);
			postalCode = address.getPostalCode();
			Log.d(Utils.TAG, "PostalCode = " + postalCode);
			// Same null-to-empty rule as getAdminArea; the address is looked up again on every
			// call, with no caching between getters.
			if (postalCode == null) postalCode = "";
		}

		return postalCode;
	}
}
