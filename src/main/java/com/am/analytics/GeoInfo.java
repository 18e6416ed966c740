/*
 * Turns a location fix from the amutils GeoInfo helper into a JSON object with latitude, longitude
 * and accuracy, and hands it to a JSONListener. One shared instance holds the application context.
 * getGeoInfo builds or replaces that instance, and getJSON passes its context to the helper.
 * Failures are only logged, so the listener is not called when the helper reports an error or the
 * JSON cannot be built.
 */
package com.am.analytics;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoInfo {
    private static GeoInfo instance;

    private final Context context;

    private GeoInfo(Context context) {
        this.context = context;
    }

    public static synchronized GeoInfo getGeoInfo(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by reference, so a different application context replaces the
        // cached instance instead of reusing it.
        if (instance == null || instance.context != appContext) {
            instance = new GeoInfo(appContext);
        }
        return instance;
    }

    /**
     * Last known location of the network provider, read on its own thread
     */
    public void getJSON(final JSONListener jsonListener) {
        try {
            com.am.amutils.info.GeoInfo.updateLocationData(context, new com.am.amutils.info.GeoInfo.Callback() {
                @Override
                public void onLocationDataUpdated(Location location) {
                    JSONObject dataJsonObject = new JSONObject();
                    try {
                        dataJsonObject.put("latitude", com.am.amutils.info.GeoInfo.getLatitude(location));
                        dataJsonObject.put("longitude", com.am.amutils.info.GeoInfo.getLongitude(location));
                        dataJsonObject.put("accuracy", com.am.amutils.info.GeoInfo.getAccuracy(location));
                    } catch (JSONException e) {
                        Log.e(BuildConfig.TAG, "", e);
                        // Returning here skips the listener, so the caller gets no callback for
                        // this fix.
                        return;
                    }
                    jsonListener.onGotJSON(dataJsonObject);
                }

                @Override
                public void onErrorOccurred(Exception e) {
                    Log.e(BuildConfig.TAG, "Geo info is not available", e);
                }
            });
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        }
    }

    public interface JSONListener {
        public void onGotJSON(JSONObject jsonObject);
    }
}
