/*
 * Exercises the AppInfo, DeviceInfo and GeoInfo getters against Robolectric's shadowed system
 * services. Each test first sets device state, such as qualifiers, time zone, secure settings,
 * telephony, connectivity and location, and then checks the getters. A null context is expected to
 * give a fallback: empty text, 0, -1 or false. Asynchronous results go into bounded blocking
 * queues that are polled for at most five seconds, so a callback that never fires fails the test
 * instead of hanging it. Geocoding goes through GeocoderShadow, whose static address list the geo
 * test fills before each query.
 */
package com.am.amutils.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * JUnit builds a new instance for each test method, so each test reads the application as its
     * own setup left it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoComesFromTheManifest() {
        // These values come from the test app's manifest and resources.
        assertEquals("1.4.2", AppInfo.getVersionName(context));
        assertEquals(7, AppInfo.getVersionCode(context));
        assertEquals("AM Test App", AppInfo.getAppName(context));
        assertEquals("com.am.testapp", AppInfo.getPackageName(context));

        // the English name is read without switching the app's own resources
        RuntimeEnvironment.setQualifiers("fr-land");
        // Under French qualifiers the app name must still be the English one.
        assertEquals("AM Test App", AppInfo.getAppName(context));
        // These two checks prove that reading the name left the context's locale and orientation
        // as the qualifiers set them.
        assertEquals("fr", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, context.getResources().getConfiguration().orientation);

        // With no context each getter gives empty text or 0 instead of throwing.
        assertEquals("", AppInfo.getVersionName(null));
        assertEquals(0, AppInfo.getVersionCode(null));
        assertEquals("", AppInfo.getAppName(null));
        assertEquals("", AppInfo.getPackageName(null));
    }

    @Test
    public void deviceInfoReadsTheDevice() throws Exception {
        // The qualifiers give a Ukrainian locale in Ukraine and an extra-large landscape screen at
        // medium density. The locale, orientation, density and tablet checks below rely on them.
        RuntimeEnvironment.setQualifiers("uk-rUA-xlarge-land-mdpi");
        // This zone has a fixed offset of five and a half hours with no daylight saving, so +05:30
        // is expected on any date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // getSystemUserAgent is expected to return the http.agent property unchanged.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The GSM cell location supplies LAC 1200 and cell id 34000, which getLac and getCellId
        // read back once the phone type is GSM.
        GsmCellLocation cellLocation = new GsmCellLocation();
        cellLocation.setLacAndCid(1200, 34000);
        shadowOf(telephonyManager).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephonyManager).setCellLocation(cellLocation);
        shadowOf(telephonyManager).setNetworkOperatorName("Kyivstar");
        // The operator code is the MCC followed by the MNC: 25503 splits into its first three
        // digits, 255, and the rest, 03, as the checks below expect.
        shadowOf(telephonyManager).setNetworkOperator("25503");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so getConnectionType is expected to
        // return TYPE_WIFI.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The locale is expected as the language and the country joined by a hyphen.
        assertEquals("uk-UA", DeviceInfo.getDefaultLocale());
        assertEquals("Ukraine", DeviceInfo.getDefaultCountryName());
        assertEquals("UA", DeviceInfo.getDefaultCountryCode());
        assertEquals("uk", DeviceInfo.getDefaultLanguage());
        assertEquals("UKR", DeviceInfo.getDefaultISO3CountryCode());
        // These expect the emulated platform to be API level 35, whose release name is 15.
        assertEquals("15", DeviceInfo.getDeviceOsVersion());
        assertEquals(35, DeviceInfo.getDeviceApiVersion());
        assertEquals(android.os.Build.SERIAL, DeviceInfo.getDeviceSerial());
        assertEquals("Asia/Kolkata", DeviceInfo.getDeviceTimeZoneId());
        // An offset of 5.5 hours is expected as the sign, two-digit hours, a colon and the
        // minutes.
        assertEquals("+05:30", DeviceInfo.getDeviceTimeZoneOffset());
        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)", DeviceInfo.getSystemUserAgent());
        // Only non-emptiness is checked, as the WebView user agent text depends on the
        // environment.
        assertFalse(DeviceInfo.getWebViewUA(context).isEmpty());
        assertEquals("9774d56d682e549c", DeviceInfo.getAndroidId(context));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, DeviceInfo.getOrientation(context));
        assertTrue(DeviceInfo.isTouchSupport(context));
        assertEquals(1200, DeviceInfo.getLac(context));
        assertEquals(34000, DeviceInfo.getCellId(context));
        assertEquals("Kyivstar", DeviceInfo.getCarrierName(context));
        assertEquals("25503", DeviceInfo.getNetworkOperator(context));
        assertEquals("255", DeviceInfo.getMcc(context));
        assertEquals("03", DeviceInfo.getMnc(context));
        // Landscape makes the width larger than the height.
        assertTrue(DeviceInfo.getScreenWidth(context) > DeviceInfo.getScreenHeight(context));
        // mdpi is 160 dpi, which is a density factor of exactly 1.0.
        assertEquals(160, DeviceInfo.getDensityDpi(context));
        assertEquals(1f, DeviceInfo.getDensity(context), 0f);
        // With the xlarge screen size the device is expected to count as a tablet.
        assertTrue(DeviceInfo.isTablet(context));
        assertEquals(ConnectivityManager.TYPE_WIFI, DeviceInfo.getConnectionType(context));
    }

    @Test
    public void deviceInfoFallsBackWithoutContextOrSim() throws Exception {
        // No SIM operator is set here, so the MCC and MNC are expected to come from the
        // configuration's mcc and mnc qualifiers.
        RuntimeEnvironment.setQualifiers("mcc310-mnc260");
        assertEquals("310", DeviceInfo.getMcc(context));
        assertEquals("260", DeviceInfo.getMnc(context));

        // Fallbacks without a context: empty text for ids, -1 for numbers and false for isTablet.
        assertEquals("", DeviceInfo.getAndroidId(null));
        assertEquals(-1, DeviceInfo.getLac(null));
        assertEquals(-1, DeviceInfo.getScreenWidth(null));
        assertFalse(DeviceInfo.isTablet(null));
        assertEquals(-1, DeviceInfo.getConnectionType(null));

        // getWebViewUA is called from a new thread, not the main one; the capacity-one queue gets
        // its single result, and poll gives null if none arrives within five seconds.
        BlockingQueue<String> userAgents = new ArrayBlockingQueue<>(1);
        new Thread(() -> userAgents.add(DeviceInfo.getWebViewUA(context))).start();
        assertEquals("", userAgents.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void advertisingIdComesFromPlayServicesOffTheMainThread() throws Exception {
        // The expected id is read straight from the Play Services client, so the test compares
        // against whatever the environment supplies.
        String expectedId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        // The callback form puts its result into the queue through results::add; poll waits up to
        // five seconds for it.
        DeviceInfo.getAdvertisingId(context, results::add);
        assertEquals(expectedId, results.poll(5, TimeUnit.SECONDS));
        DeviceInfo.isLimitAdTrackingEnabled(context, results::add);
        // assertEquals compares objects here, so the callback must deliver a Boolean equal to
        // false.
        assertEquals(false, results.poll(5, TimeUnit.SECONDS));

        // The prepare calls fetch in the background and store the results; the getPrepared getters
        // give null until those results are ready.
        DeviceInfo.prepareAdvertisingId(context);
        DeviceInfo.prepareIsLimitTrackingEnabledFlag(context);
        // Polls every 100 ms, up to 50 times (about five seconds), until both prepared values are
        // non-null.
        for (int i = 0; i < 50 && (DeviceInfo.getPreparedAdvertisingId() == null
                || DeviceInfo.getPreparedIsLimitAdTrackEnabledFlag() == null); i++) {
            Thread.sleep(100);
        }
        assertEquals(expectedId, DeviceInfo.getPreparedAdvertisingId());
        assertEquals(false, DeviceInfo.getPreparedIsLimitAdTrackEnabledFlag());

        // the test thread is the main thread: the blocking forms refuse
        assertEquals("", DeviceInfo.getAdvertisingId(context));
        // False is the value given on the main thread, not a reading of the real setting.
        assertFalse(DeviceInfo.isLimitAdTrackingEnabled(context));
    }

    /** Answers every Geocoder of the test, as the library makes a new one for each call */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static, so every shadow instance Robolectric makes reads the same list; a test assigns
         * it before geocoding, and it keeps its value for later tests in the class.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Cuts the list to maxResults; an empty list gives subList(0, 0), an empty result,
            // which the last check relies on.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    /**
     * Config installs GeocoderShadow for this test only.
     */
    @Test
    @Config(shadows = GeocoderShadow.class)
    public void geoInfoReadsTheLastKnownLocationAndGeocodesIt() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider has a last known location, and GPS is disabled below, which
        // drives the error case.
        Location lastKnown = new Location(LocationManager.NETWORK_PROVIDER);
        lastKnown.setLatitude(50.4501);
        lastKnown.setLongitude(30.5234);
        lastKnown.setAltitude(179);
        lastKnown.setBearing(90);
        lastKnown.setAccuracy(25);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastKnown);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        // Locations and errors share one queue, so each poll takes whatever the latest call
        // produced; the casts below fail the test if the other kind arrives.
        GeoInfo.Callback callback = new GeoInfo.Callback() {
            @Override
            public void onLocationDataUpdated(Location location) {
                results.add(location);
            }

            @Override
            public void onErrorOccurred(Exception e) {
                results.add(e);
            }
        };
        // The form without a provider is expected to use the network provider, the only one
        // enabled with a last known location.
        GeoInfo.updateLocationData(context, callback);
        Location location = (Location) results.poll(5, TimeUnit.SECONDS);
        assertEquals(50.4501, GeoInfo.getLatitude(location), 0);
        assertEquals(30.5234, GeoInfo.getLongitude(location), 0);
        assertEquals(179, GeoInfo.getAltitude(location), 0);
        assertEquals(90, GeoInfo.getBearing(location), 0);
        assertEquals(25, GeoInfo.getAccuracy(location), 0);
        // A null location gives 0.
        assertEquals(0, GeoInfo.getLatitude(null), 0);

        GeoInfo.updateLocationData(context, callback, LocationManager.GPS_PROVIDER);
        // A disabled provider is reported through onErrorOccurred with this message instead of a
        // location.
        assertEquals("GPS_PROVIDER is disabled", ((Exception) results.poll(5, TimeUnit.SECONDS)).getMessage());

        Address address = new Address(Locale.US);
        address.setAdminArea("Kyiv City");
        address.setCountryCode("UA");
        address.setCountryName("Ukraine");
        address.setLocality("Kyiv");
        address.setPostalCode("01001");
        address.setAddressLine(0, "Khreshchatyk St, 1");
        address.setAddressLine(1, "Kyiv 01001");
        // The shadow only reads this fixed-size list.
        GeocoderShadow.addresses = Arrays.asList(address);
        assertEquals("Kyiv City", GeoInfo.getAdminArea(context, location));
        assertEquals("UA", GeoInfo.getCountryCode(context, location));
        assertEquals("Ukraine", GeoInfo.getCountryName(context, location));
        // Each address line is followed by a space: "Khreshchatyk St, 1" + " " + "Kyiv 01001" + "
        // ", so the result ends with a space.
        assertEquals("Khreshchatyk St, 1 Kyiv 01001 ", GeoInfo.getFullAddress(context, location));
        assertEquals("Kyiv", GeoInfo.getLocality(context, location));
        assertEquals("01001", GeoInfo.getPostalCode(context, location));
        // A null location gives empty text.
        assertEquals("", GeoInfo.getLocality(context, null));

        // With no address found, the getter is expected to throw IOException rather than return
        // empty text.
        GeocoderShadow.addresses = new ArrayList<>();
        try {
            GeoInfo.getCountryCode(context, location);
            fail("no address found must be an IOException");
        } catch (IOException expected) {
        }
    }
}
