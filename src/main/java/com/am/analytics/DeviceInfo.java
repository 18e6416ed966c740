/*
 * Gathers device, locale, time, telephony and screen details, mostly through static helpers over
 * Build, Locale, TimeZone and system services, plus instance helpers that use the stored Context.
 * The constructor builds one MobileInfo and one ScreenInfo. ScreenInfo copies the display metrics
 * at that moment, while MobileInfo queries the TelephonyManager on each call. getJSON gathers a
 * selection of these values into a JSONObject on the main thread, where getWebViewUserAgent can
 * read the user agent, and hands it to a listener. Values that cannot be read come back as null,
 * -1, an empty string or the text "null", depending on the getter.
 */
package com.am.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.am.analytics.utils.Connectivity;
import com.am.analytics.utils.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DeviceInfo {
    /**
     * Holds the last value returned by getWebViewUserAgent; every call overwrites it, with an
     * empty string when called off the main thread.
     */
    private String webViewUserAgent;

    private MobileInfo mobileInfo;
    private ScreenInfo screenInfo;

    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;

        mobileInfo = new MobileInfo(context);
        screenInfo = new ScreenInfo(context);
    }

    public static String getDefaultLocale() {
        // For example, a default locale printed as "en_US" becomes "en-US".
        return Locale.getDefault().toString().replace("_", "-");
    }

    public static String getDefaultCountryName() {
        // The country name is rendered in English, whatever the device language.
        return Locale.getDefault().getDisplayCountry(Locale.US);
    }

    public static String getDefaultCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultISO3CountryCode() {
        return Locale.getDefault().getISO3Country();
    }

    public static String getDefaultISO3Language() {
        return Locale.getDefault().getISO3Language();
    }

    public static String getDeviceOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacture() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceProduct() {
        return android.os.Build.PRODUCT;
    }

    public static int getDeviceApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceSerial() {
        String serial = null;
        try {
            // SERIAL is read by reflection and cast to String; the argument to get is ignored
            // because the field is static. Any failure, such as a missing field or a non-String
            // value, is logged and null is returned.
            serial = (String) Build.class.getDeclaredField("SERIAL").get(String.class);
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        return serial;
    }
    
    public static String getDeviceTimeZoneId() {
        String timeZoneId = null;
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            timeZoneId = tz.getID();
        }
        
        return timeZoneId;
    }    
    
    public static String getDeviceTimeZoneOffset() {
        String timeZoneOffset = null;
        // Pattern "Z" yields a sign followed by four digits, for example "+0530" for five and a
        // half hours east of UTC.
        SimpleDateFormat format = new SimpleDateFormat("Z", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            format.setTimeZone(tz);
            timeZoneOffset = format.format(new Date());
        }
        
        if (timeZoneOffset != null) {
            // A five-character value without a colon is split after the sign and the hours, so
            // "+0530" becomes "+05:30" and "-0800" becomes "-08:00". Any other shape is replaced
            // by the text "null", not by a null reference.
            if (!timeZoneOffset.contains(":") && timeZoneOffset.length() == 5) {
                timeZoneOffset = timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3, 5);
            } else {
                timeZoneOffset = "null";
            }
        }
        
        return timeZoneOffset;
    }

    public static String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    public String getWebViewUserAgent() {
        // A WebView is created only on the main thread; anywhere else the method logs and returns
        // an empty string, so callers off that thread get the value through getJSON.
        if (checkThread()) {
            webViewUserAgent = new WebView(context).getSettings().getUserAgentString();
        } else {
            webViewUserAgent = "";
            Log.e(BuildConfig.TAG, "WebView userAgent = null, call this method from ui");
        }

        return webViewUserAgent;
    }

    private boolean checkThread() {
        return Looper.myLooper() == Looper.getMainLooper(); //IS UI THREAD
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // Throwable is caught, so a null context or any failure from the resolver yields null
            // with a debug log.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            Log.d(BuildConfig.TAG, "", e);
        }

        return androidId;
    }

    public String getAndroidId() {
        return getAndroidId(context);
    }

    public static int getOrientation(Context context) {
        // Returns the Configuration orientation constant current at call time, unlike ScreenInfo,
        // which keeps the sizes read at construction.
        return context.getResources().getConfiguration().orientation;
    }

    public int getOrientation() {
        return getOrientation(context);
    }

    /**
     * @return system time in milliseconds
     */
    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return system time in seconds
     */
    public static long getSystemTimeInSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return system time in seconds, string representation
     */
    public static String getSystemTimeInSecondsString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public boolean isTouchSupport() {
        PackageManager packageManager = context.getPackageManager();
        // Returns false when no PackageManager is available or the touchscreen feature is absent.
        return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    /**
     * <p>Returns the type&nbsp;of device</p>
     *
     * @return  <p>1 for a tablet, 0 for a phone</p>
     */
    public int getDeviceType() {
        return isTablet() ? 1 : 0;
    }

    public boolean isTablet() {
        // The masked size class is compared numerically, so both large and xlarge layouts count as
        // tablets, while small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static class MobileInfo {
        private TelephonyManager telephonyManager;
        private Context context;

        public MobileInfo(Context context) {
            this.context = context;
            // The service may be null, and each MobileInfo getter checks for that before using it,
            // returning -1 or "" instead.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        /**
         * Location area code
         */
        public int getLac() {
            int lac = -1;
            // Both cell getters return -1 for non-GSM phones, a missing manager or an unknown cell
            // location.
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                if (location != null) {
                    lac = location.getLac();
                }
            }
            return lac;
        }

        public int getCellId() {
            int cid = -1;
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                if (location != null) {
                    cid = location.getCid();
                }
            }
            return cid;
        }

        public String getCarrierName() {
            return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
        }

        public String getNetworkOperator() {
            return telephonyManager != null ? telephonyManager.getNetworkOperator() : "";
        }

        public String getMcc() {
            String mcc = null;
            String networkOperator = getNetworkOperator();
            // The operator string is the MCC followed by the MNC, so "310260" gives MCC "310" and
            // MNC "260". Strings of four or fewer characters fall back to the configuration value,
            // written as a decimal string.
            if (networkOperator.length() > 4) {
                mcc = networkOperator.substring(0, 3);
            }
            if (mcc == null) {
                mcc = Integer.toString(context.getResources().getConfiguration().mcc);
            }
            return mcc;
        }

        public String getMnc() {
            String mnc = null;
            String networkOperator = getNetworkOperator();
            // The MNC is everything after the first three characters, so two- and three-digit
            // codes both come through. Short strings fall back to the configuration value as in
            // getMcc.
            if (networkOperator.length() > 4) {
                mnc = networkOperator.substring(3);
            }
            if (mnc == null) {
                mnc = Integer.toString(context.getResources().getConfiguration().mnc);
            }
            return mnc;
        }

        public int getConnectionType() {
            return getConnectionType(context);
        }

        public static int getConnectionType(Context context) {
            int type = -1;
            try {
                // If the network info is null, the dereference below throws, the exception is
                // caught with any other, and -1 is returned.
                NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);

                type = networkInfo.getType();
            } catch (Exception e) {
                Log.d(BuildConfig.TAG, "", e);
            }
            return type;
        }
    }

    public static class ScreenInfo {
        private int screenWidth;
        private int screenHeight;

        private int densityDpi;
        private float density;

        private int defaultAMBannerWidth;
        private int defaultAMBannerHeight;

        public ScreenInfo(Context context) {
            // Metrics are read only here, so width and height reflect the orientation at
            // construction and do not change on rotation.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            display.getMetrics(metrics);

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            density = metrics.density;
            densityDpi = metrics.densityDpi;

            // The banner width is the shorter screen side, and the height keeps a 320:50 ratio
            // using integer division. A 1080x1920 display gives 1080 by 168, since 54000/320 =
            // 168.75 is truncated.
            defaultAMBannerWidth = (screenWidth <= screenHeight) ? screenWidth : screenHeight;
            defaultAMBannerHeight = (defaultAMBannerWidth * 50) / 320;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }


        public int getDefaultAMBannerWidth() {
            return defaultAMBannerWidth;
        }

        public int getDefaultAMBannerHeight() {
            return defaultAMBannerHeight;
        }

        public int getDensityDpi() {
            return densityDpi;
        }

        public float getDensity() {
            return density;
        }
    }

    public interface JSONListener {
        public void onGotJSON(JSONObject jsonObject);
    }

    /**
     * WebView userAgent
     * make request from main thread
     */
    public void getJSON(final JSONListener jsonListener) {
        // Posting to the main looper lets getWebViewUserAgent pass its thread check. The listener
        // is therefore called on the main thread when the post runs, not from within getJSON
        // itself.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject dataJsonObject = new JSONObject();
                try {
                    dataJsonObject.put("uniq_id", Strings.safe(getAndroidId()));
                    dataJsonObject.put("user_agent", Strings.safe(getWebViewUserAgent()));
                    dataJsonObject.put("model", Strings.safe(getDeviceModel()));
                    dataJsonObject.put("manufacture", Strings.safe(getDeviceManufacture()));
                    dataJsonObject.put("os", Strings.safe("Android"));
                    dataJsonObject.put("os_version", Strings.safe(getDeviceOsVersion()));
                    dataJsonObject.put("locale", Strings.safe(getDefaultLocale()));

                    dataJsonObject.put("timezone_offset", Strings.safe(getDeviceTimeZoneOffset()));
                    dataJsonObject.put("timezone_id", Strings.safe(getDeviceTimeZoneId()));

                    // system_time is stored as a string of whole seconds, whereas connection_type,
                    // orientation and type are stored as numbers.
                    dataJsonObject.put("system_time", getSystemTimeInSecondsString());

                    dataJsonObject.put("carrier_name", Strings.safe(mobileInfo.getCarrierName()));
                    // connection_type is -1 when no network info could be read.
                    dataJsonObject.put("connection_type", mobileInfo.getConnectionType());

                    dataJsonObject.put("orientation", getOrientation());
                    dataJsonObject.put("type", getDeviceType());
                } catch (JSONException e) {
                    Log.d(BuildConfig.TAG, "Error", e);
                }
                jsonListener.onGotJSON(dataJsonObject);
            }
        });
    }
}
